/*
 * Renders one side of a diff as an editor inside a Box. When an editor entity is present, it first
 * subscribes that editor to focus changes through the shared focused-element cell. It then reads
 * the focus state to decide whether the current line is painted. That flag, the scroll state,
 * paddings and interline host key build a remembered editor-data cell, which a
 * DiffSideEditorRenderer draws with the supplied renderer and gutter side.
 */
package fleet.diff.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import fleet.common.document.EditorEntity
import fleet.compose.runtime.rememberCell
import fleet.frontend.ui.editor.GutterExtenderProvider
import fleet.frontend.ui.editor.GutterSide
import noria.NoriaContext
import noria.StateCell
import noria.impl.Runtime
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.InterlineHostKey
import noria.ui.core.ScrollState
import noria.ui.core.focusState

internal class DiffSideEditorViewContent(
  private val editorEntity: EditorEntity?,
  private val focusedElement: StateCell<GitDiffDeltaFocusElement>?,
  private val editor: DiffSideEditor,
  private val scrollState: StateCell<ScrollState>,
  private val interlineHostKey: InterlineHostKey?,
  private val leftPadding: Dp?,
  private val rightPadding: Dp?,
  private val editorRenderer: (NoriaContext, State<EditorData>, EditorModel, GutterSide, GutterExtenderProvider?) -> Unit,
  private val gutterSide: GutterSide,
) : (NoriaContext) -> Unit {
  override fun invoke(cx: NoriaContext): Unit {
    // The focus subscription is skipped entirely when there is no editor entity, while a null
    // focusedElement is still handed to subscribeToEditorFocus.
    if (editorEntity != null) {
      Runtime.enterScope(cx, 156)
      cx.subscribeToEditorFocus(focusedElement, editorEntity)
      Runtime.exitScope(cx)
    }
    Runtime.enterScope(cx, 157)
    val focusCell = focusState(cx)
    Runtime.exitScope(cx)
    // The Boolean read from the focus cell becomes paintCurrentLine, so the current-line highlight
    // of this side follows its focus state.
    val paintCurrentLine = cx.read<Boolean>(focusCell)
    Runtime.enterScope(cx, 158)
    // The array passed with the cell builder repeats every argument of DiffSideEditorDataCell,
    // including paintCurrentLine, so the data cell is tied to the same values it is built from.
    val editorDataCell = rememberCell(cx, Runtime.closure(arrayOf<Any?>(editor, scrollState, paintCurrentLine,
        interlineHostKey, leftPadding, rightPadding), DiffSideEditorDataCell(editor, scrollState,
        paintCurrentLine, interlineHostKey, leftPadding, rightPadding)))
    Runtime.exitScope(cx)
    Box(cx, propagateMinConstraints = true, content = Runtime.closure(arrayOf<Any?>(editorDataCell,
        editorRenderer, editor, gutterSide, scrollState), DiffSideEditorRenderer(editorDataCell,
        editorRenderer, editor, gutterSide, scrollState)))
  }
}
