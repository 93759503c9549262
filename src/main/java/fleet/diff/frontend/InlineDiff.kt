/*
 * Shows a diff between two documents inside one editor. The diff is computed first, then slices
 * are set on a new editor for the new text. Each group of changed fragments then gets its own
 * DiffModalEntity: added lines become line markup, and other changes become an interline that
 * holds an editor on the old document. changeDiffOnLine acts as a toggle, so calling it on a line
 * that already has diff markup removes that markup instead of adding more. watchDiffModal rebuilds
 * a modal whenever either document's text changes, and all entity work runs inside ChangeScope
 * transactions.
 */
package fleet.diff.frontend

import andel.editor.CaretPosition
import andel.intervals.Interval
import andel.intervals.Intervals
import andel.lines.Interline
import andel.operation.Operation
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookupOne
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.diff.SideBySideDiffFragment
import fleet.diff.SideBySideDiffFragmentType
import fleet.diff.hoveredFragments
import fleet.diff.hoveredFragmentsRange
import fleet.diff.ijDiff
import fleet.diff.leftStartLine
import fleet.diff.rightEndLineExcluding
import fleet.diff.rightStartLine
import fleet.diff.type
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.EditorModalityPlace
import fleet.frontend.editor.createEditor
import fleet.frontend.editor.layout
import fleet.frontend.editor.setSlices
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.collectMatches
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.matchesFlow
import fleet.kernel.rete.query
import fleet.util.max
import kotlinx.coroutines.flow.drop

/**
 * Creates the modal entity. It is registered with the editor layout as an Interline modal only
 * when closeable is true, and only if the editor has a layout.
 */
fun ChangeScope.diffModal(editor: EditorEntity, id: Long, closeable: Boolean, revertible: Boolean, interlineIdToCleanup: Long?): DiffModalEntity {
  val diffModal = new(DiffModalEntity::class) {
    this.editor = editor
    this.closeable = closeable
    this.revertible = revertible
    intervalId = id
    this.interlineIdToCleanup = interlineIdToCleanup
  }
  if (closeable) {
    editor.layout?.run {
      registerModalEntity(diffModal, EditorModalityPlace.Interline)
    }
  }
  return diffModal
}

suspend fun createInlineDiff(oldDocument: DocumentEntity, newDocument: DocumentEntity, closeable: Boolean, pluginScope: PluginScope, scrollToMainCaret: Boolean = true): EditorEntity {
  val newText = newDocument.text
  // The diff and the slices are computed outside the change transaction; only entity creation
  // happens inside it.
  val diff = ijDiff(oldDocument.text, newText)
  val slices = buildDiffSlices(rightDiffReader(diff), newText, newText.lines(), InlineDiffContext)
  return change {
    val documentDiff = new(DocumentDiff::class) {
      document = newDocument
      this.oldDocument = oldDocument
      this.diff = diff
      // The line status starts as a single UNCHANGED fragment covering both documents, and the
      // diff operation starts empty.
      lineStatusDiff = createUnchangedLineStatus(oldDocument, newDocument)
      diffOperation = Operation.empty()
    }
    val editor = createEditor(newDocument, emptyList())
    editor.layout!!.setSlices(slices)
    // Clearing the pending scroll command keeps the editor from scrolling on its own.
    if (!scrollToMainCaret) {
      editor.layout!!.scrollCommand = null
    }
    showInlineDiffInEditor(documentDiff, editor, closeable, pluginScope)
    editor
  }
}

private fun createUnchangedLineStatus(leftDocumentEntity: DocumentEntity, rightDocumentEntity: DocumentEntity): List<SideBySideDiffFragment> {
  return listOf(SideBySideDiffFragment(
    leftStartLine = 0,
    leftEndLine = leftDocumentEntity.text.linesCount().toInt(),
    rightStartLine = 0,
    rightEndLine = rightDocumentEntity.text.linesCount().toInt(),
    type = SideBySideDiffFragmentType.UNCHANGED
  ))
}

private const val InlineDiffContext = 1L

fun ContributionScope.watchDiffModal(pluginScope: PluginScope) {
  worker("update diff modal when diff updated") {
    each<DiffModalEntity>().launchOnEach { diffModal ->
      query {
        // The query pairs the two texts. drop(1) skips the first match, which is the current
        // value, so only later text changes rebuild the modal.
        diffModal.diff?.oldDocument?.text to diffModal.diff?.document?.text
      }.matchesFlow().drop(1).collectMatches {
        // the texts changed: rebuild the modal on the same line
        change {
          // These values are read before delete() because they are still needed after the entity
          // is gone.
          val lineNumber = diffModal.lineNumber()
          val editor = diffModal.editor
          val closeable = diffModal.closeable
          val revertible = diffModal.revertible
          val diff = diffModal.diff
          diffModal.delete()
          // A modal with no line or no diff is only deleted and is not rebuilt.
          if (lineNumber != null && diff != null) {
            changeDiffOnLine(diff, editor, lineNumber, closeable, pluginScope, revertible)
          }
        }
      }
    }
  }
}

/**
 * Each call reports the range of fragments it handled, so the loop jumps past that range. A range
 * of 2..4, for example, moves i to 5. The loop stops at the first null result, which also happens
 * on an UNCHANGED fragment.
 */
private fun ChangeScope.showInlineDiffInEditor(documentDiff: DocumentDiff, editor: EditorEntity, closeable: Boolean, pluginScope: PluginScope) {
  val fragments = documentDiff.diff.fragments
  var i = 0
  while (i < fragments.size) {
    val nextFragment = changeDiffOnLine(documentDiff, editor, fragments[i].rightStartLine.toLong(), closeable, pluginScope) ?: return
    i = nextFragment.last + 1
  }
}

/**
 * @return Range of fragments that changed
 */
fun ChangeScope.changeDiffOnLine(documentDiff: DocumentDiff, rightEditor: EditorEntity, lineNumber: Long, closeable: Boolean, pluginScope: PluginScope, revertible: Boolean = true): IntRange? {
  // Returns null and touches nothing if the editor entity has been deleted.
  if (rightEditor.exists().not()) return null
  val hoveredFragmentsRange = hoveredFragmentsRange(documentDiff.diff, lineNumber) ?: return null
  // The !! relies on hoveredFragments being non-null whenever the range lookup above succeeded.
  val diff = hoveredFragments(documentDiff.diff, lineNumber)!!

  if (diff.type == SideBySideDiffFragmentType.UNCHANGED) {
    return null
  }

  val modal = if (diff.type == SideBySideDiffFragmentType.ADDED) {
    processAddedLineMarkup(diff, rightEditor, closeable, revertible)
  }
  else {
    processDiffInterline(diff, documentDiff.oldDocument, rightEditor, closeable, revertible, pluginScope)
  }
  // modal is null when existing markup was toggled off or the old document is missing; in that
  // case no diff is attached.
  modal?.diff = documentDiff

  return hoveredFragmentsRange
}

private fun ChangeScope.processDiffInterline(
  diff: List<SideBySideDiffFragment>,
  leftDocument: DocumentEntity,
  rightEditor: EditorEntity,
  closeable: Boolean,
  revertible: Boolean,
  pluginScope: PluginScope): DiffModalEntity? {
  // Counts as a deletion only when every fragment in the group is DELETED.
  val isDeletion = diff.all { it.type == SideBySideDiffFragmentType.DELETED }
  // A pure deletion is anchored at the line where the removed text used to be; other changes are
  // anchored at the last line of the new text.
  val interlineLineNumber = if (isDeletion) {
    diff.rightStartLine
  }
  else {
    diff.rightEndLineExcluding
  }
  // If an interline already sits at this line, its modal is deleted and null is returned, which
  // toggles the view off.
  return when (val existingDiffInterline = findDiffInterline(interlineLineNumber, rightEditor)) {
    null -> {
      // No interline is made when the old document entity no longer exists.
      if (leftDocument.exists()) {
        val rightDocument = rightEditor.document
        val rightDocumentText = rightDocument.text
        val lineFromChar = fromChar(interlineLineNumber, rightDocumentText.lines(), rightDocumentText)
        // The caret of the old-text editor is placed at the start of the group's first left line.
        val oldEditor = createEditor(
          document = leftDocument,
          carets = listOf(
            CaretPosition(leftDocument.text.line(diff.leftStartLine).fromChar)
          ),
          inlays = Intervals.empty()
        )
        val rightEditorLayout = rightEditor.layout!!
        // a deletion inside the document is shown above its line, everything else below
        val interlineBinding = if (lineFromChar != -1L && (!isDeletion || diff.rightStartLine >= rightEditorLayout.linesCache.linesCount())) Interline.Binding.BelowLine
        else Interline.Binding.AboveLine
        // A -1 offset is clamped to 0 so the interval stays inside the text.
        val diffOffset = max(lineFromChar, 0L)
        val diffInterline = createDiffInterline(diff, oldEditor, rightEditor, interlineBinding, closeable, revertible, pluginScope)
        // The interline is added as a zero-length interval at the line start, keyed by the
        // interline's id.
        rightEditorLayout.addInterlines(listOf(Interval(
          diffInterline.id,
          diffOffset,
          diffOffset,
          false,
          false,
          diffInterline
        )))
        diffInterline.diffModal
      }
      else {
        null
      }
    }
    else -> {
      existingDiffInterline.diffModal.delete()
      null
    }
  }
}

/**
 * Finds the first DiffInterline among the interlines at the line's start offset; a negative offset
 * is clamped to 0.
 */
fun findDiffInterline(interlineLineNumber: Int, editor: EditorEntity): DiffInterline? {
  val text = editor.document.text
  val startOffsetOfLine = fromChar(interlineLineNumber, text.lines(), text)
  // The !! requires the editor to have a layout entity.
  val rightEditorLayout = lookupOne(EditorLayoutEntity::editor, editor)!!
  val intervalStart = startOffsetOfLine.coerceAtLeast(0L)
  return rightEditorLayout.editorMarkup.interlines
    .query(intervalStart, intervalStart)
    .firstOrNull {
      it.data is DiffInterline
    }?.data as DiffInterline?
}

/**
 * Looks for markup between the start of the first added line and the end, without separator, of
 * the line at rightEndLineExcluding. Existing markup is removed, and if none is found it is
 * created.
 */
private fun ChangeScope.processAddedLineMarkup(diff: List<SideBySideDiffFragment>, rightEditor: EditorEntity, closeable: Boolean, revertible: Boolean): DiffModalEntity? {
  val textLines = rightEditor.document.text.lines()
  return when (val addedLinesMarkup = findAddedLineMarkupInTextRange(rightEditor, textLines[diff.rightStartLine].fromChar,
                                                                                 textLines[diff.rightEndLineExcluding].toCharExcludingSeparator)) {
    null -> createAddedLinesMarkup(diff, rightEditor, closeable, revertible)
    else -> {
      removeAddedLinesMarkup(addedLinesMarkup)
      null
    }
  }
}
