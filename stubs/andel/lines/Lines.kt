// Stands in for the text library's andel.lines (line layout, interlines, heights): a working replacement.
package andel.lines

import andel.text.Text

/** Height in hundredths of a line. */
@JvmInline
value class LineBasedHeight(val value: Long) : Comparable<LineBasedHeight> {
  operator fun plus(other: LineBasedHeight) = LineBasedHeight(value + other.value)
  operator fun minus(other: LineBasedHeight) = LineBasedHeight(value - other.value)
  override fun compareTo(other: LineBasedHeight) = value.compareTo(other.value)

  companion object {
    val ZERO = LineBasedHeight(0)
    val ONE_LINE = LineBasedHeight(100)
  }
}

fun max(a: LineBasedHeight, b: LineBasedHeight): LineBasedHeight = if (a >= b) a else b

/** A block drawn between lines, at the line its interval starts on. */
interface Interline {
  val height: LineBasedHeight
  val binding: Binding
  val gutterWidget: GutterWidget? get() = null
  val focusable: Boolean
  val propagateEvents: Boolean

  enum class Binding { AboveLine, BelowLine }
}

interface Postline
interface Inlay
interface GutterWidget

/** A laid-out line: chars [from, to) (the last line up to and with to), its top and height. */
data class Line(val from: Long, val to: Long, val lineTop: LineBasedHeight, val lineHeight: LineBasedHeight)

interface LinesLayout {
  fun preferredWidth(): Float
  fun linesCount(): Long
  fun linesHeight(): LineBasedHeight
  /** Lines from the one holding char offset [from]. */
  fun lines(from: Long): Sequence<Line>
}

/** Plain layout of a text: one line of ONE_LINE per text line. */
class TextLinesLayout(val text: Text) : LinesLayout {
  private val lines = text.lines(true)
  override fun preferredWidth(): Float = (lines.maxOfOrNull { it.toCharExcludingSeparator - it.fromChar } ?: 0L).toFloat()
  override fun linesCount(): Long = text.linesCount()
  override fun linesHeight(): LineBasedHeight = LineBasedHeight(linesCount() * LineBasedHeight.ONE_LINE.value)
  override fun lines(from: Long): Sequence<Line> =
    (lines.offsetToLineNumber(from).toInt() until lines.size).asSequence().map { line(lines[it]) }
  fun line(offset: Long): Line = line(lines.atCharOffset(offset))
  private fun line(l: andel.text.TextLine) =
    Line(l.fromChar, l.toChar, LineBasedHeight(l.lineNumber * LineBasedHeight.ONE_LINE.value), LineBasedHeight.ONE_LINE)
}

private class SlicedLinesLayout(private val base: LinesLayout, private val laid: List<Line>, private val height: LineBasedHeight) : LinesLayout {
  override fun preferredWidth() = base.preferredWidth()
  override fun linesCount() = laid.size.toLong()
  override fun linesHeight() = height
  override fun lines(from: Long): Sequence<Line> = laid.asSequence().dropWhile { it.to <= from && it !== laid.last() }
}

/**
 * Lays out only the lines meeting the closed char ranges [slices] (a zero-width range keeps its line), tops re-based;
 * a gap of [padding] goes before every slice but the first (and before it when [padFirst]) and after the last when [padLast].
 */
fun LinesLayout.slice(slices: List<LongRange>, padding: LineBasedHeight, padFirst: Boolean, padLast: Boolean): LinesLayout {
  val all = lines(0).toList()
  val laid = ArrayList<Line>()
  var top = LineBasedHeight.ZERO
  var next = 0
  for ((i, s) in slices.withIndex()) {
    if (i > 0 || padFirst) top += padding
    while (next < all.size && all[next].to <= s.first && next < all.size - 1) next++
    val start = next
    while (next < all.size && all[next].from <= s.last && (all[next].to > s.first || next == all.size - 1)) next++
    if (next == start) continue
    val first = all[start]
    for (j in start until next) laid.add(all[j].copy(lineTop = top + (all[j].lineTop - first.lineTop)))
    top += all[next - 1].lineTop + all[next - 1].lineHeight - first.lineTop
  }
  if (padLast && slices.isNotEmpty()) top += padding
  return SlicedLinesLayout(this, laid, top)
}

fun LinesLayout.slice(from: Long, to: Long): LinesLayout = slice(listOf(from..to), LineBasedHeight.ZERO, false, false)
