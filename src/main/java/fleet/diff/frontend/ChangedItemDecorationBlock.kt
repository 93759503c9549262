/*
 * Adapts a changed item and its display options to the four-argument decorator shape a tree item
 * takes. When invoked, it draws the file and its status inside the supplied row scope.
 */
package fleet.diff.frontend

import androidx.compose.foundation.layout.RowScope
import fleet.compose.theme.components.ItemCellColors
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemOpts

internal class ChangedItemDecorationBlock(
  private val item: ChangedItem,
  private val itemOpts: ChangedItemDisplayOpts
) : Function4<@ParameterName("decoratorScope") RowScope,
  @ParameterName("path") TreePath,
  @ParameterName("opts") TreeItemOpts,
  @ParameterName("colors") ItemCellColors, Unit> {
  override operator fun invoke(
    decoratorScope: RowScope,
    path: TreePath,
    opts: TreeItemOpts,
    colors: ItemCellColors,
  ) {
    // FileAndStatus is called with the row scope as receiver, so it can lay itself out as row
    // content.
    with(decoratorScope) {
      // Of all the display options, only showHint is forwarded, and the colors come from the call
      // rather than from the item.
      FileAndStatus(
        item,
        itemOpts.showHint,
        opts,
        colors,
      )
    }
  }
}
