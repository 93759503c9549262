/*
 * Turns an InlineDiff into highlight markup for an editor. Each diff line is matched by index to a
 * line of the editor's text, and its changed ranges become intervals. The intervals are gathered
 * into one Intervals set, which a new InlineDiffMarkupEntity stores on layer -70.
 */
package fleet.diff.frontend

import andel.intervals.Interval
import andel.intervals.Intervals
import andel.text.Text
import andel.text.shift

import com.jetbrains.rhizomedb.ChangeScope

import fleet.common.document.EditorEntity
import fleet.diff.DiffType
import fleet.diff.InlineDiff
import fleet.frontend.editor.EditorLayoutEntity
import fleet.util.incrementAndGet

import noria.model.components.editor.MarkupData

internal fun ChangeScope.createInlineDiffMarkup(diff: InlineDiff, editor: EditorEntity) {
  EditorLayoutEntity.nextId.incrementAndGet()

  new(InlineDiffMarkupEntity::class) {
    inlineDiff = diff
    document = editor.document
    this.editor = editor
    intervals = buildIntervals(diff, editor.document.text)
    layer = -70
    debugName = "Inline Diff Markup"
  }
}

private fun buildIntervals(diff: InlineDiff, text: Text): Intervals<Long, MarkupData> {
  // Ids come from one counter shared by all lines, so the intervals in the set get distinct ids
  // counted up from 0.
  var intervalId = 0L
  val textLines = text.lines(true)

  return diff.lines
    .flatMapIndexed { lineNumber, line ->
      val lineRange = textLines[lineNumber].range
      when (line.type) {
        DiffType.ADDED -> listOf(Interval(intervalId++, lineRange, false, false, line.type!!.toTextAttributeKey(lineRange)))
        DiffType.DELETED -> listOf(Interval(intervalId++, lineRange, false, false, line.type!!.toTextAttributeKey(lineRange)))
        // Modified lines get one interval per changed range, shifted from line-relative to
        // document offsets: a range of 3..5 on a line starting at offset 100 becomes 103..105. The
        // three lists are built one after another, so they are merged and sorted by start.
        DiffType.MODIFIED -> {
          val inserts = line.inserts?.map { range ->
            Interval(
              intervalId++,
              range.shift(lineRange.start),
              false,
              false,
              DiffType.ADDED.toTextAttributeKey(range)
            )
          } ?: emptyList()

          val deletes = line.deletes?.map { range ->
            Interval(
              intervalId++,
              range.shift(lineRange.start),
              false,
              false,
              DiffType.DELETED.toTextAttributeKey(range)
            )
          } ?: emptyList()

          val modifications = line.modifications?.map { range ->
            Interval(
              intervalId++,
              range.shift(lineRange.start),
              false,
              false,
              DiffType.MODIFIED.toTextAttributeKey(range)
            )
          } ?: emptyList()

          (inserts + deletes + modifications).sortedBy { it.from }
        }
        else -> emptyList()
      }
    }
    .let { Intervals.fromIntervals(it) }
}
