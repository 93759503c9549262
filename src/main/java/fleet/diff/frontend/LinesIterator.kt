package fleet.diff.frontend

import andel.lines.Line
import andel.lines.LineBasedHeight
import andel.lines.LinesLayout
import andel.text.Text

/**
 * Walks the text lines of one diff side, each with the layout lines (wrapped parts) it spans, and
 * tells where the walk stands against the side's diff fragments.
 */
internal class LinesIterator(text: Text, layout: LinesLayout, private val reader: DiffFragmentReader) {
  class WrappedLine(val lineIdx: Int, val from: Long, val to: Long, val parts: List<Line>) {
    val lineHeight: LineBasedHeight = parts.fold(LineBasedHeight.ZERO) { h, part -> h + part.lineHeight }
    val firstPartHeight: LineBasedHeight get() = parts.firstOrNull()?.lineHeight ?: LineBasedHeight.ZERO
  }

  private val lines: List<WrappedLine>

  /**
   * Lines consumed so far, which is also the index of the next line.
   */
  var index: Int = 0
    private set

  init {
    val count = text.linesCount().toInt()
    // All layout lines from offset 0, in order. Each text line takes a consecutive run of them.
    val parts = layout.lines(0).toList()
    var p = 0
    lines = (0 until count).map { i ->
      val line = text.line(i)
      // The last text line is bounded by Long.MAX_VALUE, so it takes every layout line still left.
      val nextStart = if (i + 1 < count) text.line(i + 1).fromChar else Long.MAX_VALUE
      val group = ArrayList<Line>()
      while (p < parts.size && (group.isEmpty() || parts[p].from < nextStart)) group.add(parts[p++])
      // With no parts left, the line spans its own text range with an empty parts list, so its
      // height is zero.
      WrappedLine(i, group.firstOrNull()?.from ?: line.fromChar, group.lastOrNull()?.to ?: line.toChar, group)
    }
  }

  fun hasNext(): Boolean = index < lines.size

  fun peek(): WrappedLine = lines[index]

  fun next(): WrappedLine = lines[index++]

  private fun lineAfter(fragmentIdx: Int): Int? =
    if (fragmentIdx < reader.fragmentCounts()) reader.startLine(fragmentIdx) + reader.lineCount(fragmentIdx) else null

  /**
   * The fragment lies wholly behind the next line, past the line that follows it.
   */
  fun skippedFragment(fragmentIdx: Int): Boolean = lineAfter(fragmentIdx)?.let { index > it } ?: false

  /**
   * The next line is the first one after the fragment on this side.
   */
  fun isAtLineAfterFragment(fragmentIdx: Int): Boolean = lineAfter(fragmentIdx) == index
}
