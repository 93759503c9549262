/*
 * Lays out the two sides of a diff in a horizontal split view. The optional split state cell is
 * handed to splitView unchanged. The content is a DiffViewSplitContent, which carries both
 * editors, their scroll states, the shared focused-element cell, padding, renderer and interline
 * host key down to the two panes.
 */
package fleet.diff.frontend

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import fleet.frontend.ui.editor.GutterExtenderProvider
import fleet.frontend.ui.editor.GutterSide
import noria.NoriaContext
import noria.StateCell
import noria.impl.Runtime
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.InterlineHostKey
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitState
import noria.ui.components.split.splitView

/**
 * Both sides share one focusedElement cell and one editorRenderer, so focus tracking and drawing
 * are common to the pair.
 */
internal class DiffViewOverlayContent(
  private val splitState: StateCell<SplitState>?,
  private val left: DiffSideEditor,
  private val leftScrollState: SplitPartScrollState,
  private val focusedElement: StateCell<GitDiffDeltaFocusElement>?,
  private val sidePadding: Float,
  private val editorRenderer: (NoriaContext, State<EditorData>, EditorModel, GutterSide, GutterExtenderProvider?) -> Unit,
  private val right: DiffSideEditor,
  private val rightScrollState: SplitPartScrollState,
  private val interlineHostKey: InterlineHostKey,
) : (NoriaContext) -> Unit {
  override fun invoke(cx: NoriaContext): Unit {
    Runtime.enterScope(cx, 154)
    // sidePadding appears as a Dp in the array but reaches DiffViewSplitContent as a raw Float,
    // which the panes later convert with dp.
    splitView(cx, SplitDirection.HORIZONTAL, state = splitState, content = Runtime.closure(arrayOf<Any?>(left,
        leftScrollState, focusedElement, Dp(sidePadding), editorRenderer, right, rightScrollState,
        interlineHostKey), DiffViewSplitContent(left, leftScrollState, focusedElement, sidePadding,
        editorRenderer, right, rightScrollState, interlineHostKey)))
    Runtime.exitScope(cx)
  }
}
