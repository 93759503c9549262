/*
 * Draws the right side of a split diff through diffSideEditorView, with the gutter on the left so
 * that it sits next to the other pane. Unlike the left pane, it also passes the interline host key
 * and applies sidePadding as right padding instead of left padding.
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
import noria.ui.components.editor.InterlineHostKey

internal class DiffViewRightPane(
  private val right: DiffSideEditor,
  private val rightScrollState: SplitPartScrollState,
  private val focusedElement: StateCell<GitDiffDeltaFocusElement>?,
  private val interlineHostKey: InterlineHostKey,
  private val sidePadding: Float,
  private val editorRenderer: (NoriaContext, State<EditorData>, EditorModel, GutterSide, GutterExtenderProvider?) -> Unit,
) : (NoriaContext) -> Unit {
  override fun invoke(cx: NoriaContext): Unit {
    Runtime.enterScope(cx, 153)
    // Only this side receives interlineHostKey, so the key is bound to the right editor alone.
    cx.diffSideEditorView(right, GutterSide.Left, rightScrollState, focusedElement = focusedElement,
        interlineHostKey = interlineHostKey, rightPadding = sidePadding.dp, editorRenderer = editorRenderer)
    Runtime.exitScope(cx)
  }
}
