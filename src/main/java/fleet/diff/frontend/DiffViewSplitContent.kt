/*
 * Fills the two slots of a split view. The first slot gets a DiffViewLeftPane and the second a
 * DiffViewRightPane. Each pane receives only its own editor and scroll state, plus the shared
 * focus cell, padding and renderer. The interline host key goes to the right pane only.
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
import noria.ui.components.split.SplitContext
import noria.ui.components.split.SplitModel

internal class DiffViewSplitContent(
  private val left: DiffSideEditor,
  private val leftScrollState: SplitPartScrollState,
  private val focusedElement: StateCell<GitDiffDeltaFocusElement>?,
  private val sidePadding: Float,
  private val editorRenderer: (NoriaContext, State<EditorData>, EditorModel, GutterSide, GutterExtenderProvider?) -> Unit,
  private val right: DiffSideEditor,
  private val rightScrollState: SplitPartScrollState,
  private val interlineHostKey: InterlineHostKey,
) : (SplitContext, SplitModel) -> Unit {
  override fun invoke(splitCx: SplitContext, model: SplitModel): Unit {
    // The first slot always gets the left editor and its scroll state; swapping these two calls
    // would swap the sides on screen.
    splitCx.first(content = Runtime.closure(arrayOf<Any?>(left, leftScrollState, focusedElement,
        Dp(sidePadding), editorRenderer), DiffViewLeftPane(left, leftScrollState, focusedElement,
        sidePadding, editorRenderer)))
    // Like the left pane, this one receives sidePadding as a Float and converts it to dp itself.
    splitCx.second(content = Runtime.closure(arrayOf<Any?>(right, rightScrollState, focusedElement,
        interlineHostKey, Dp(sidePadding), editorRenderer), DiffViewRightPane(right, rightScrollState,
        focusedElement, interlineHostKey, sidePadding, editorRenderer)))
  }
}
