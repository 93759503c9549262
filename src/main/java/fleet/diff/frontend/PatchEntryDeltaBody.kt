/*
 * Content callback that renders one patch entry view in the given context, passing on the optional
 * focus cell and the plaque height.
 */
package fleet.diff.frontend

import androidx.compose.ui.unit.Dp
import noria.NoriaContext
import noria.StateCell

internal class PatchEntryDeltaBody(
  val patchEntry: PatchEntry,
  val focusedElement: StateCell<GitDiffDeltaFocusElement>?,
  val deltaPlaqueHeight: Dp,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.patchEntryView(patchEntry, focusedElement, deltaPlaqueHeight)
  }
}
