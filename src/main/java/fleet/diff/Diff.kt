package fleet.diff

import andel.text.Text
import andel.text.TextRange
import com.github.difflib.DiffUtils
import com.github.difflib.patch.DeltaType

/**
 * Fragment kind of a side-by-side diff; ijDiff produces only ADDED, DELETED and MODIFIED, never
 * UNCHANGED.
 */
enum class SideBySideDiffFragmentType { UNCHANGED, ADDED, DELETED, MODIFIED }

enum class DiffType { ADDED, DELETED, MODIFIED, UNCHANGED }

/**
 * Line numbers are 0-based, end lines exclusive. For MODIFIED, deletedRanges (left) and addedRanges (right)
 * are word ranges in text offsets, matched by index; an empty range marks a word that exists on the other side only.
 */
data class SideBySideDiffFragment(
  val leftStartLine: Int,
  val leftEndLine: Int,
  val rightStartLine: Int,
  val rightEndLine: Int,
  val type: SideBySideDiffFragmentType,
  val deletedRanges: List<TextRange>? = null,
  val addedRanges: List<TextRange>? = null,
  val isMovedLeftAst: List<Boolean>? = null,
  val isMovedRightAst: List<Boolean>? = null,
) {
  /**
   * Zero on a side that has no lines, as on the left of an ADDED fragment.
   */
  val leftLineCount: Int get() = leftEndLine - leftStartLine
  val rightLineCount: Int get() = rightEndLine - rightStartLine
}

/** Only the changed fragments, in line order: identical texts give none. */
data class SideBySideDiff(val fragments: List<SideBySideDiffFragment>)

data class DiffChange(val leftRange: TextRange, val rightRange: TextRange, val leftType: DiffType, val rightType: DiffType)

data class InlineDiff(val lines: List<InlineDiffLine>)

/** One per text line; type is null on an unchanged line, the ranges are relative to the line start. */
data class InlineDiffLine(
  val type: DiffType?,
  val inserts: List<TextRange>? = null,
  val deletes: List<TextRange>? = null,
  val modifications: List<TextRange>? = null,
)

enum class ThreeSideDiffSide { LEFT, MIDDLE, RIGHT }

data class ThreeSideDiff(val fragments: List<ThreeSideDiffFragment>)

data class ThreeSideDiffFragment(val startLines: Triple<Int, Int, Int>, val linesCount: Triple<Int, Int, Int>) {
  fun startLine(side: ThreeSideDiffSide): Int = startLines.of(side)
  fun linesCount(side: ThreeSideDiffSide): Int = linesCount.of(side)
  /**
   * Same edit range as for a side-by-side fragment, over lines [start, start + count) of the given
   * side.
   */
  fun editRange(side: ThreeSideDiffSide, text: Text): TextRange = editRange(text, startLine(side), startLine(side) + linesCount(side))
}

private fun Triple<Int, Int, Int>.of(side: ThreeSideDiffSide) = when (side) {
  ThreeSideDiffSide.LEFT -> first
  ThreeSideDiffSide.MIDDLE -> second
  ThreeSideDiffSide.RIGHT -> third
}

fun ijDiff(left: Text, right: Text): SideBySideDiff =
  SideBySideDiff(DiffUtils.diff(lineStrings(left), lineStrings(right)).deltas.sortedBy { it.source.position }.map { d ->
    val ls = d.source.position
    val rs = d.target.position
    // Delta positions and sizes count lines, so each fragment end is start + size, exclusive.
    val f = SideBySideDiffFragment(ls, ls + d.source.size(), rs, rs + d.target.size(), when (d.type) {
      DeltaType.INSERT -> SideBySideDiffFragmentType.ADDED
      DeltaType.DELETE -> SideBySideDiffFragmentType.DELETED
      else -> SideBySideDiffFragmentType.MODIFIED
    })
    // Only MODIFIED fragments carry word ranges; one-sided fragments keep them null.
    if (f.type != SideBySideDiffFragmentType.MODIFIED) f
    else {
      // The word ranges come back as absolute offsets in each text, because span adds the paint
      // range start.
      val (deleted, added) = wordRanges(left, f.leftPaintRange(left), right, f.rightPaintRange(right))
      f.copy(deletedRanges = deleted, addedRanges = added)
    }
  })

private fun lineStrings(text: Text): List<String> {
  val chars = text.charSequence()
  // Lines are compared without their separators, so two lines that differ only in line ending
  // compare equal.
  return (0 until text.linesCount().toInt()).map { text.line(it).run { chars.subSequence(fromChar.toInt(), toCharExcludingSeparator.toInt()).toString() } }
}

/**
 * A word is a run of word characters, a run of whitespace, or one other character; (?U) makes \w
 * and \s match Unicode. Example: "f(ab, 1)" splits into f, (, ab, ",", " ", 1, ).
 */
private val wordRegex = Regex("""(?U)\w+|\s+|[^\w\s]""")

/** Word-level diff of two ranges: pairs of changed ranges, an empty one where the other side's words go in or went out. */
private fun wordRanges(left: Text, leftRange: TextRange, right: Text, rightRange: TextRange): Pair<List<TextRange>, List<TextRange>> {
  fun words(text: Text, range: TextRange) =
    wordRegex.findAll(text.charSequence().subSequence(range.start.toInt(), range.end.toInt())).toList()
  fun span(words: List<MatchResult>, base: TextRange, pos: Int, size: Int): TextRange {
    // A position past the last word (an insertion at the end) starts at the range end.
    val from = if (pos < words.size) base.start + words[pos].range.first else base.end
    // MatchResult.range is inclusive, hence the + 1. Example: base starting at 10, words "foo" at
    // 0..2 and " " at 3..3, pos 0 and size 2 give 10..14.
    return TextRange(from, if (size == 0) from else base.start + words[pos + size - 1].range.last + 1)
  }
  val lw = words(left, leftRange)
  val rw = words(right, rightRange)
  // Both sides map the same deltas in the same order, so the i-th left range and the i-th right
  // range are one change, which getChanges pairs by index.
  val deltas = DiffUtils.diff(lw.map { it.value }, rw.map { it.value }).deltas.sortedBy { it.source.position }
  return deltas.map { span(lw, leftRange, it.source.position, it.source.size()) } to
    deltas.map { span(rw, rightRange, it.target.position, it.target.size()) }
}

/**
 * Whole lines [start, end) with their separators: putting one side's edit-range text over the other side's applies
 * the chunk. Lines running to the end of the text (which has no separator after its last line) take the separator
 * before them instead; a side with no lines gives the empty range where the lines go in.
 */
private fun editRange(text: Text, start: Int, end: Int): TextRange =
  if (end < text.linesCount()) TextRange(text.line(start).fromChar, text.line(end).fromChar)
  else TextRange(if (start > 0) text.line(start - 1).toCharExcludingSeparator else 0L, text.charsCount())

/**
 * From the start of the first line to the end of the last, without its separator; with no lines, the empty range
 * at the end of the line above (the interline binds below it), or at 0 on the first line.
 */
fun paintRange(startLine: Int, linesCount: Int, text: Text): TextRange = when {
  linesCount > 0 -> TextRange(text.line(startLine).fromChar, text.line(startLine + linesCount - 1).toCharExcludingSeparator)
  startLine > 0 -> text.line(startLine - 1).toCharExcludingSeparator.let { TextRange(it, it) }
  else -> TextRange(0L, 0L)
}

/**
 * Edit ranges keep the separators and are what gets replaced; paint ranges drop the last separator
 * and are what gets highlighted.
 */
fun SideBySideDiffFragment.leftEditRange(text: Text): TextRange = editRange(text, leftStartLine, leftEndLine)
fun SideBySideDiffFragment.rightEditRange(text: Text): TextRange = editRange(text, rightStartLine, rightEndLine)
fun SideBySideDiffFragment.leftPaintRange(text: Text): TextRange = paintRange(leftStartLine, leftLineCount, text)
fun SideBySideDiffFragment.rightPaintRange(text: Text): TextRange = paintRange(rightStartLine, rightLineCount, text)

// A block: consecutive fragments around one line, as hoveredFragments gives them.
fun leftEditRange(diff: List<SideBySideDiffFragment>, text: Text): TextRange = editRange(text, diff.first().leftStartLine, diff.last().leftEndLine)
fun rightEditRange(diff: List<SideBySideDiffFragment>, text: Text): TextRange = editRange(text, diff.first().rightStartLine, diff.last().rightEndLine)
/**
 * Runs from the first fragment's start to the last fragment's end on one side; an empty list
 * throws on first().
 */
fun leftPaintRange(diff: List<SideBySideDiffFragment>, text: Text): TextRange =
  paintRange(diff.first().leftStartLine, diff.last().leftEndLine - diff.first().leftStartLine, text)
fun rightPaintRange(diff: List<SideBySideDiffFragment>, text: Text): TextRange =
  paintRange(diff.first().rightStartLine, diff.last().rightEndLine - diff.first().rightStartLine, text)

/** The shared type of the block's fragments, MODIFIED for a mix. */
val List<SideBySideDiffFragment>.type: SideBySideDiffFragmentType
  get() = map { it.type }.distinct().singleOrNull() ?: SideBySideDiffFragmentType.MODIFIED

/**
 * The extension property type already compiles to getType(List), so this function needs another
 * JVM name.
 */
@JvmName("blockType")
fun getType(diff: List<SideBySideDiffFragment>): SideBySideDiffFragmentType = diff.type

/**
 * Throws NoSuchElementException on an empty block.
 */
val List<SideBySideDiffFragment>.leftStartLine: Int get() = first().leftStartLine
val List<SideBySideDiffFragment>.rightStartLine: Int get() = first().rightStartLine

/** The block's last right line: its end line, the exclusive end excluded. */
val List<SideBySideDiffFragment>.rightEndLineExcluding: Int get() = last().rightEndLine - 1

/** Word-level changes of the block; a one-sided fragment is one change over its lines. */
fun getChanges(diff: List<SideBySideDiffFragment>, leftText: Text, rightText: Text): List<DiffChange> = diff.flatMap { f ->
  when (f.type) {
    // zip stops at the shorter list, and both sides get the same type: an empty left range is an
    // insertion, an empty right range a removal.
    SideBySideDiffFragmentType.MODIFIED -> f.deletedRanges.orEmpty().zip(f.addedRanges.orEmpty()) { l, r ->
      val type = if (l.isEmpty()) DiffType.ADDED else if (r.isEmpty()) DiffType.DELETED else DiffType.MODIFIED
      DiffChange(l, r, type, type)
    }
    // The side without lines gets the empty paint range where the lines go in or came out.
    SideBySideDiffFragmentType.ADDED -> listOf(DiffChange(f.leftPaintRange(leftText), f.rightPaintRange(rightText), DiffType.ADDED, DiffType.ADDED))
    SideBySideDiffFragmentType.DELETED -> listOf(DiffChange(f.leftPaintRange(leftText), f.rightPaintRange(rightText), DiffType.DELETED, DiffType.DELETED))
    // Needed to keep the when exhaustive; ijDiff never produces it.
    SideBySideDiffFragmentType.UNCHANGED -> emptyList()
  }
}

/** Indices of the run of adjacent fragments around the one that touches right-side line [lineNumber], or null. */
fun hoveredFragmentsRange(diff: SideBySideDiff, lineNumber: Long): IntRange? {
  val fs = diff.fragments
  val i = fs.indexOfFirst {
    if (it.rightLineCount == 0) lineNumber == it.rightStartLine.toLong() else lineNumber >= it.rightStartLine && lineNumber < it.rightEndLine
  }
  if (i < 0) return null
  // Adjacent means the next fragment starts no later than this one ends on both sides, so no
  // unchanged line lies between them. Example: 0..2/0..2 joins 2..3/2..2.
  fun adjacent(k: Int) = fs[k].leftEndLine >= fs[k + 1].leftStartLine && fs[k].rightEndLine >= fs[k + 1].rightStartLine
  var first = i
  var last = i
  // Grows the run outwards from the hit fragment in both directions.
  while (first > 0 && adjacent(first - 1)) first--
  while (last < fs.lastIndex && adjacent(last)) last++
  return first..last
}

fun hoveredFragments(diff: SideBySideDiff, lineNumber: Long): List<SideBySideDiffFragment>? =
  hoveredFragmentsRange(diff, lineNumber)?.let { diff.fragments.slice(it) }
