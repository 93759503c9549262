/*
 * Builds the tree row for one changed item. It computes a padded, fixed-height modifier and passes
 * it to TreeItemDecoration, together with a chevron flag, a control-content block and a
 * file-and-status decoration block. Both of those blocks are built from the values captured here.
 */
package fleet.diff.frontend

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fleet.compose.theme.components.ItemCellColors
import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemDecoration
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.defaultTreeItemEndPadding

internal class ChangedItemTreeItemBlock(
  private val itemOpts: ChangedItemDisplayOpts,
  private val preferredHeight: Dp,
  private val treePath: TreePath,
  private val treeOpts: TreeItemOpts,
  private val controlContent: (preferredHeight: Dp, colors: ItemCellColors) -> Unit,
  private val colors: ItemCellColors,
  private val item: ChangedItem
) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    // Horizontal padding is applied before the height, so the row's height is exactly
    // preferredHeight. For example, with preferredHeight of 24.dp the row is 24.dp tall whatever
    // startPadding is.
    val modifier =
      Modifier
        .padding(
          start = itemOpts.startPadding,
          end = context.defaultTreeItemEndPadding()
        )
        .height(preferredHeight)
    // The inline lambda ignores both of its arguments and always shows ChangedItemPlaceholder.
    context.TreeItemDecoration(
      treePath,
      treeOpts,
      { _, _ ->
        ChangedItemPlaceholder()
      },
      itemOpts.showChevron,
      modifier,
      ChangedItemControlContentBlock(controlContent, preferredHeight, colors),
      ChangedItemDecorationBlock(item = item, itemOpts = itemOpts),
    )
  }
}
