/*
 * Builds the interline shown for a changed region. It consists of a modal over the right editor,
 * highlight markup in both editors and an optional revert gutter widget, and its height matches
 * the left region's on-screen height. Word-level changes are coloured by DiffType through
 * toTextAttributeKey and toInterval. Transparent intervals keyed by fresh ids mark each side's
 * edit range for the modal and the revert widget. Disposing the modal also deletes the left
 * editor.
 */
package fleet.diff.frontend

import andel.intervals.Interval
import andel.intervals.Intervals
import andel.lines.Interline
import andel.lines.LineBasedHeight
import andel.text.TextRange

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.common.document.EditorEntity
import fleet.common.document.maybeShared
import fleet.diff.DiffType
import fleet.diff.SideBySideDiffFragment
import fleet.diff.SideBySideDiffFragmentType
import fleet.diff.getChanges
import fleet.diff.getType
import fleet.diff.leftEditRange
import fleet.diff.leftPaintRange
import fleet.diff.rightEditRange
import fleet.diff.rightPaintRange
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.layout
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.onDispose
import fleet.util.incrementAndGet

import noria.model.components.editor.TextAttributesKey
import noria.model.editorScheme

/**
 * Its id is the same id the modal gets for cleanup, and its height is the pixel span of the left
 * paint range.
 */
data class DiffInterline(override val binding: Interline.Binding,
                         override val height: LineBasedHeight,
                         val id: Long,
                         val diffModal: DiffModalEntity,
                         val leftEditor: EditorEntity,
                         val rightEditor: EditorEntity,
                         val leftEditorPaintRange: TextRange,
                         val closeable: Boolean,
                         val isDeletion: Boolean) : Interline {
  override val focusable: Boolean = true
  override val propagateEvents: Boolean = true
}

internal fun ChangeScope.createDiffInterline(
  diff: List<SideBySideDiffFragment>,
  leftEditor: EditorEntity,
  rightEditor: EditorEntity,
  binding: Interline.Binding,
  closeable: Boolean,
  revertible: Boolean,
  pluginScope: PluginScope
): DiffInterline {
  // An empty diff is rejected with IllegalArgumentException before any entity is created.
  require(diff.isNotEmpty()) { "can't create diff interline for an empty diff" }

  val leftText = leftEditor.document.text
  val rightText = rightEditor.document.text
  val changes = getChanges(diff, leftText, rightText)
  val leftEditingRange = leftEditRange(diff, leftText)
  val leftRange = leftPaintRange(diff, leftText)
  // Every key comes from the shared nextId counter, so intervals, markups and the modal get
  // distinct ids; this one marks the left edit range.
  val leftMarkupKey = EditorLayoutEntity.nextId.incrementAndGet()
  val leftIntervals = Intervals.keepingCollapsed<Long, TextAttributesKey>()
    .fromIntervals(changes.map { it.leftRange.toInterval(it.leftType) })
    .addIntervals(listOf(Interval(leftMarkupKey, leftEditingRange, false, false, editorScheme.transparent)))
  val rightEditingRange = rightEditRange(diff, rightText)
  val rightRange = rightPaintRange(diff, rightText)
  val isDeletion = getType(diff) == SideBySideDiffFragmentType.DELETED
  val rightMarkupKey = EditorLayoutEntity.nextId.incrementAndGet()
  // For a pure deletion the right side gets no word highlights, and its paint range uses the plain
  // text colour instead of the bordered modified colour.
  val editRangeColorKey = if (isDeletion) {
    editorScheme.text
  } else {
    editorScheme.diffModifiedWithBorder
  }
  val rightChangeIntervals = if (!isDeletion) {
    Intervals.keepingCollapsed<Long, TextAttributesKey>().fromIntervals(changes.map { it.rightRange.toInterval(it.rightType) })
  }
  else {
    Intervals.keepingCollapsed<Long, TextAttributesKey>().empty()
  }
  val rightIntervals =
    rightChangeIntervals.addIntervals(listOf(Interval(rightMarkupKey, rightEditingRange, false, false, editorScheme.transparent),
                                             Interval(EditorLayoutEntity.nextId.incrementAndGet(),
                                                      rightRange,
                                                      false,
                                                      false, editRangeColorKey)))
  val modalId = EditorLayoutEntity.nextId.incrementAndGet()
  val modal = diffModal(
    rightEditor,
    rightMarkupKey,
    closeable = closeable,
    revertible = revertible,
    interlineIdToCleanup = modalId
  )
  // The left editor only lives as long as the modal does
  modal.onDispose(pluginScope) {
    // Deletion runs asynchronously after disposal and is skipped if the left editor entity no
    // longer exists.
    pluginScope.changeAsync {
      if (leftEditor.exists()) {
        maybeShared(leftEditor.document) { delete(leftEditor) }
      }
    }
  }
  // Only revertible interlines get the widget, which receives both sides' intervals and edit-range
  // keys and deletes the modal when used.
  val icon = if (revertible) {
    inlineRevertWidget(
      leftIntervals,
      leftMarkupKey,
      leftEditor.document,
      rightIntervals,
      rightMarkupKey,
      rightEditor
    ) {
      delete(modal)
    }
  }
  else null

  // Left markup shows the gutter icon only for closeable deletions and the right markup only
  // otherwise, so at most one side shows it.
  new(DiffMarkup::class) {
    editor = leftEditor
    diffModalEntity = modal
    document = leftEditor.document
    intervals = leftIntervals
    gutterWidgets = if (closeable && isDeletion && icon != null) {
      Intervals.fromSingle(leftMarkupKey, leftRange, true, true, icon)
    }
    else Intervals.empty()
    layer = 300
    debugName = "Diff line status"
  }

  // Only the right markup is stored on the modal; the left one links back solely through
  // diffModalEntity.
  modal.markup = new(DiffMarkup::class) {
    editor = rightEditor
    diffModalEntity = modal
    document = rightEditor.document
    intervals = rightIntervals
    gutterWidgets = if (closeable && !isDeletion && icon != null) {
      Intervals.fromSingle(leftMarkupKey, rightRange, true, true, icon)
    }
    else Intervals.empty()
    layer = 300
    debugName = "Diff line status"
  }
  // The left editor must already have a layout or this throws; height runs from the top of the
  // first painted line to the bottom of the last, e.g. tops 40 and 100 with last height 20 give
  // 80.
  val linesCache = leftEditor.layout!!.linesCache
  val lastLineRange = linesCache.line(leftRange.end)
  val onScreenSpace = lastLineRange.lineTop + lastLineRange.lineHeight - linesCache.line(leftRange.start).lineTop
  return DiffInterline(
    binding = binding,
    height = onScreenSpace,
    id = modalId,
    diffModal = modal,
    leftEditor = leftEditor,
    rightEditor = rightEditor,
    leftEditorPaintRange = leftRange,
    closeable = closeable,
    isDeletion = isDeletion)
}


/**
 * Empty ranges get their own keys for added and deleted text and are invisible when modified; any
 * other DiffType raises an error.
 */
internal fun DiffType.toTextAttributeKey(range: TextRange): TextAttributesKey =
  when (this) {
    DiffType.ADDED -> if (range.isEmpty()) editorScheme.diffAddedEmpty else editorScheme.diffAddedWord
    DiffType.DELETED -> if (range.isEmpty()) editorScheme.diffDeletedEmpty else editorScheme.diffDeletedWord
    DiffType.MODIFIED -> if (range.isEmpty()) editorScheme.transparent else editorScheme.diffModifiedWord
    else -> error("Unreachable")
  }

/**
 * Wraps a change range as a word highlight with a fresh id and the colour key for its type and
 * emptiness.
 */
private fun TextRange.toInterval(type: DiffType): Interval<Long, TextAttributesKey> {
  return Interval(EditorLayoutEntity.nextId.incrementAndGet(),
                  start,
                  end,
                  true,
                  true, type.toTextAttributeKey(this))
}
