/*
 * Turns diff fragments into the character ranges of one side's text to display. The three readers
 * give side-by-side or three-way fragments one per-side DiffFragmentReader view. Each fragment's
 * line range is widened by context, merged with joinIntersection and mapped to character offsets
 * through fromChar and toChar. Reader-based slices are then also joined across gaps the user has
 * expanded. Merging only compares neighbouring ranges, so fragments are expected in ascending line
 * order.
 */
package fleet.diff.frontend

import andel.text.Text
import andel.text.TextLines
import andel.text.TextRange

import fleet.diff.InlineDiff
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragmentType
import fleet.diff.ThreeSideDiff
import fleet.diff.ThreeSideDiffSide
import fleet.diff.leftEditRange
import fleet.diff.leftPaintRange
import fleet.diff.paintRange
import fleet.diff.rightEditRange
import fleet.diff.rightPaintRange

import kotlin.math.max
import kotlin.math.min

/**
 * Left-side view: its word ranges are the fragment's deleted ranges, and a null list is read as
 * empty.
 */
internal fun leftDiffReader(diff: SideBySideDiff): DiffFragmentReader = object : DiffFragmentReader {
  override fun startLine(i: Int) = diff.fragments[i].leftStartLine

  override fun lineCount(i: Int) = diff.fragments[i].leftLineCount

  override fun fragmentType(i: Int) = diff.fragments[i].type

  override fun wordRanges(i: Int) = diff.fragments[i].deletedRanges ?: emptyList()

  override fun fragmentCounts() = diff.fragments.size

  override fun wordIsMovedAst(i: Int) = diff.fragments[i].isMovedLeftAst

  override fun editRange(i: Int, text: andel.text.Text) = diff.fragments[i].leftEditRange(text)

  override fun paintRange(i: Int, text: andel.text.Text): TextRange = diff.fragments[i].leftPaintRange(text)
}

/**
 * Right-side view: its word ranges are the added ranges, and a null list is again read as empty.
 */
internal fun rightDiffReader(diff: SideBySideDiff): DiffFragmentReader = object : DiffFragmentReader {
  override fun startLine(i: Int) = diff.fragments[i].rightStartLine

  override fun lineCount(i: Int) = diff.fragments[i].rightLineCount

  override fun fragmentType(i: Int) = diff.fragments[i].type

  override fun wordRanges(i: Int) = diff.fragments[i].addedRanges ?: emptyList()

  override fun fragmentCounts() = diff.fragments.size

  override fun wordIsMovedAst(i: Int) = diff.fragments[i].isMovedRightAst

  override fun editRange(i: Int, text: andel.text.Text) = diff.fragments[i].rightEditRange(text)

  override fun paintRange(i: Int, text: andel.text.Text) = diff.fragments[i].rightPaintRange(text)
}

/**
 * Reads one side of a three-way diff without word ranges or moved flags, and builds its paint
 * range from that side's start line and line count.
 */
internal fun threeSideDiffReader(diff: ThreeSideDiff, side: ThreeSideDiffSide): DiffFragmentReader = object : DiffFragmentReader {
  override fun startLine(i: Int) = diff.fragments[i].startLine(side)

  override fun lineCount(i: Int) = diff.fragments[i].linesCount(side)

  // The type ignores side, so every side sees the same value; a fragment with middle lines but an
  // empty first or third side falls through to DELETED.
  override fun fragmentType(i: Int): SideBySideDiffFragmentType {
    val fragment = diff.fragments[i]
    return when {
      // A three-way fragment is modified only when it has lines on all three sides; no lines in
      // the middle side counts as an addition.
      fragment.linesCount.first > 0 && fragment.linesCount.second > 0 && fragment.linesCount.third > 0 -> SideBySideDiffFragmentType.MODIFIED
      fragment.linesCount.second == 0 -> SideBySideDiffFragmentType.ADDED
      else -> SideBySideDiffFragmentType.DELETED
    }
  }

  override fun wordRanges(i: Int): List<TextRange> = emptyList()

  override fun fragmentCounts(): Int = diff.fragments.size

  override fun wordIsMovedAst(i: Int): List<Boolean>? = null

  override fun editRange(i: Int, text: andel.text.Text): TextRange = diff.fragments[i].editRange(side, text)

  override fun paintRange(i: Int, text: andel.text.Text): TextRange = paintRange(startLine = startLine(i), linesCount = lineCount(i), text)
}

fun buildDiffSlices(reader: DiffFragmentReader,
                    text: Text,
                    lines: TextLines,
                    context: Long,
                    expanded: List<LongRange> = emptyList(),
): List<LongRange> {
  // Each fragment becomes an inclusive line range padded by context and clamped to the text, e.g.
  // start 10, count 3, context 2 gives 8..15, the end reaching one line past the fragment plus
  // context.
  val ranges = (0 until reader.fragmentCounts())
    .map {
      (max(reader.startLine(it) - context, 0L)
       ..min(reader.startLine(it) + reader.lineCount(it) + context, text.linesCount() - 1))
    }
  // Ranges that merely touch, such as 8..15 and 16..20, are merged too, before lines become start
  // and end character offsets.
  return ranges.joinIntersection(mergeNeighbours = true).map { range ->
    fromChar(range.first, lines, text)..toChar(range.last, lines, text)
  }.joinExpanded(expanded, text.charsCount())
}

fun buildDiffSlices(inlineDiff: InlineDiff,
                    text: Text,
                    lines: TextLines,
                    context: Long,
): List<LongRange> {
  // Line indices of the inline diff are used directly as text line numbers, so the two counts must
  // match; here only overlapping or end-sharing ranges merge, and no expansion is applied.
  require(inlineDiff.lines.size == text.linesCount().toInt())
  val indices = inlineDiff.lines.indices.filter { inlineDiff.lines[it].type != null }
  val ranges = indices.map {
    (max(it - context, 0L)..min(it + context, text.linesCount() - 1))
  }
  return ranges.joinIntersection().map { range ->
    fromChar(range.first, lines, text)..toChar(range.last, lines, text)
  }
}

/**
 * Pads the slices with point ranges at 0 and length when they don't reach there, then merges each
 * run whose gaps are covered by an expanded range; e.g. [100..200], length 500, expanded [0..150]
 * gives [0..200, 500..500].
 */
private fun List<LongRange>.joinExpanded(expanded: List<LongRange>, length: Long): List<LongRange> {
  if (isEmpty()) return this
  val list = ArrayList<LongRange>(size + 2)
  if (firstOrNull()?.first != 0L)
    list.add(0L..0L)

  list.addAll(this)
  if (lastOrNull()?.last != length)
    list.add(length..length)

  val result = ArrayList<LongRange>()
  var i = 0
  while (i < list.size) {
    var k = i + 1
    while (k < list.size && expanded.any { e -> e.first <= list[k - 1].last && e.last >= list[k].first }) k++
    result.add(list[i].first..list[k - 1].last)
    i = k
  }
  return result
}

fun List<LongRange>.joinIntersection(mergeNeighbours: Boolean = false): List<LongRange> {
  val list = ArrayList<LongRange>()
  var i = 0
  while (i < size) {
    var k = i + 1
    // A run continues while the previous range ends at or after the next start, or one before it
    // with mergeNeighbours; 1..3 and 4..6 merge only then, while 1..3 and 3..5 always merge.
    while (k < size && this[k - 1].last + (if (mergeNeighbours) 1L else 0L) >= this[k].first) k++
    list.add(this[i].first..this[k - 1].last)
    i = k
  }
  return list
}

/**
 * Line numbers at or past the line count map to the text's end offset; the Int and Long overloads
 * here and in toChar behave the same.
 */
fun fromChar(lineNumber: Long, lines: TextLines, text: Text): Long =
  if (lineNumber < lines.size) lines[lineNumber].fromChar else text.charsCount()

fun fromChar(lineNumber: Int, lines: TextLines, text: Text): Long =
  if (lineNumber < lines.size) lines[lineNumber].fromChar else text.charsCount()

fun toChar(lineNumber: Long, lines: TextLines, text: Text): Long =
  if (lineNumber < lines.size) lines[lineNumber].toChar else text.charsCount()

fun toChar(lineNumber: Int, lines: TextLines, text: Text): Long =
  if (lineNumber < lines.size) lines[lineNumber].toChar else text.charsCount()
