/*
 * Wraps a control-content callback and its height and colors as a one-argument function, so the
 * callback can be passed where a NoriaContext block is expected.
 */
package fleet.diff.frontend

import androidx.compose.ui.unit.Dp
import fleet.compose.theme.components.ItemCellColors
import noria.NoriaContext

internal class ChangedItemControlContentBlock(
  private val controlContent: (preferredHeight: Dp, colors: ItemCellColors) -> Unit,
  private val preferredHeight: Dp,
  private val colors: ItemCellColors
) : Function1<NoriaContext, Unit> {
  /**
   * The context argument is ignored; the callback only ever receives the height and colors
   * captured at construction.
   */
  override fun invoke(context: NoriaContext) {
    controlContent(preferredHeight, colors)
  }
}
