/*
 * Applies a context-menu modifier around a changed item's tree row. When invoked, it hands all of
 * its captured row settings to ChangedItemTreeItemBlock, which runs under that modifier, so this
 * block and that one form two nested steps of building one row.
 */
package fleet.diff.frontend

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fleet.compose.theme.components.ItemCellColors
import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemOpts
import noria.ui.withModifier

internal class ChangedItemModifierBlock(
  private val contextMenuModifier: Modifier,
  private val itemOpts: ChangedItemDisplayOpts,
  private val preferredHeight: Dp,
  private val treePath: TreePath,
  private val treeOpts: TreeItemOpts,
  private val controlContent: (preferredHeight: Dp,
                               colors: ItemCellColors,) -> Unit,
  private val colors: ItemCellColors,
  private val item: ChangedItem
) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    // The inner block is created anew on each invocation from the same captured values, so this
    // block holds no state between calls.
    context.withModifier(contextMenuModifier,
      ChangedItemTreeItemBlock(itemOpts = itemOpts, preferredHeight = preferredHeight, treePath = treePath, treeOpts = treeOpts, controlContent = controlContent, colors = colors, item = item)
    )
  }
}
