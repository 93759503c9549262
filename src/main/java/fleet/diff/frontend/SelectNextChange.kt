package fleet.diff.frontend

import fleet.common.document.EditorEntity
import fleet.frontend.editor.multiCaret
import fleet.frontend.editor.navigate
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope

suspend fun selectNextChange(
  pluginScope: PluginScope,
  documentDiff: DocumentDiff,
  editor: EditorEntity,
  forward: Boolean,
) {
  val diffs = documentDiff.lineStatusDiff
  if (diffs.isEmpty()) return
  val caret = editor.multiCaret.primaryCaret.position
  val caretLine = editor.document.text.lineAtCharOffset(caret.offset).lineNumber.toInt()
  val diffIndex = if (forward) {
    val insertIndex = diffs.binarySearch(0, diffs.size) { diff -> diff.rightStartLine.compareTo(caretLine) }

    if (insertIndex >= 0) {
      // The exact line exists; move to the next one
      insertIndex + 1
    }
    else {
      // The line doesn't exist; advance to the next one
      -insertIndex - 1
    }
  }
  else {
    // Going back searches on each change's start line, so a caret inside a change, or on the line
    // after it, lands on that change before earlier ones.
    val insertIndex = diffs.binarySearch(0, diffs.size) { diff -> diff.rightStartLine.compareTo(caretLine) }

    if (insertIndex >= 0) {
      // The exact line exists; move to the previous one
      insertIndex - 1
    }
    else {
      // The line doesn't exist; move to the previous one
      (-insertIndex - 1) - 1
    }
  }.coerceIn(0, diffs.size - 1)
  val diff = diffs[diffIndex]
  change {
    editor.document.text.line(diff.rightStartLine).fromChar.let { offset ->
      editor.navigate(offset)
      val lines = editor.document.text.lines(false)

      // Modals on the caret's old line are removed before opening one on the target change.
      findAddedLineMarkupInTextRange(editor, lines[caretLine].fromChar, lines[caretLine].toCharExcludingSeparator)?.let {
        it.diffModalEntity?.let { delete(it) }
      }

      findDiffInterline(caretLine, editor)?.let {
        it.diffModal?.let { delete(it) }
      }

      // Line indexes past the end fall back to the last line, e.g. a change ending at the document
      // end.
      val added = findAddedLineMarkupInTextRange(editor, lines.getOrElse(diff.rightStartLine) { lines.last() }.fromChar, lines.getOrElse(diff.rightStartLine + diff.rightLineCount) { lines.last() }.toCharExcludingSeparator)
      // a change's interline sits on its last line (a deletion's on the line after it)
      val changed = findDiffInterline(maxOf(diff.rightStartLine, diff.rightEndLine - 1), editor)
      // A modal is opened only when the target has no added-line markup and no interline yet.
      if (added == null && changed == null) {
        changeDiffOnLine(documentDiff, editor, diff.rightStartLine.toLong(), true, pluginScope)
      }
    }
  }
}
