/*
 * Draws the left side of a split diff by delegating to diffSideEditorView inside its own scope.
 * The gutter goes on the right, facing the other pane, and sidePadding, converted to dp, is
 * applied only as left padding; the right pane mirrors this arrangement.
 */
package fleet.diff.frontend

import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import fleet.frontend.ui.editor.GutterExtenderProvider
import fleet.frontend.ui.editor.GutterSide
import noria.NoriaContext
import noria.StateCell
import noria.impl.Runtime
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel

internal class DiffViewLeftPane(
  private val left: DiffSideEditor,
  private val leftScrollState: SplitPartScrollState,
  private val focusedElement: StateCell<GitDiffDeltaFocusElement>?,
  private val sidePadding: Float,
  private val editorRenderer: (NoriaContext, State<EditorData>, EditorModel, GutterSide, GutterExtenderProvider?) -> Unit,
) : (NoriaContext) -> Unit {
  override fun invoke(cx: NoriaContext): Unit {
    Runtime.enterScope(cx, 152)
    // No interline host key is passed here, so this side uses the default value of
    // diffSideEditorView for it.
    cx.diffSideEditorView(left, GutterSide.Right, leftScrollState, focusedElement = focusedElement,
        leftPadding = sidePadding.dp, editorRenderer = editorRenderer)
    Runtime.exitScope(cx)
  }
}
