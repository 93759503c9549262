// Stands in for the host's tree view: a tree node, and a decorated row running its icon, decorator and control.
package noria.ui.components.tree

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemCellColors
import noria.NoriaContext
import noria.model.components.TreePath
import noria.node

interface TreeModel<T>

class TreeItemOpts

val defaultTreeXOffsetStep: Dp = 16.dp

fun NoriaContext.defaultTreeItemEndPadding(): Dp = 8.dp

fun NoriaContext.InnerTreeContent(model: TreeModel<Any>, containerHeight: () -> Int?, modifier: Modifier) {
  node("Tree", modifier = modifier)
}

fun NoriaContext.TreeItemDecoration(
  path: TreePath, opts: TreeItemOpts, icon: RowScope.(TreePath, TreeItemOpts) -> Unit, showChevron: Boolean,
  modifier: Modifier, control: (NoriaContext) -> Unit, decorator: (RowScope, TreePath, TreeItemOpts, ItemCellColors) -> Unit,
) {
  Row(modifier) {
    icon(path, opts)
    decorator(this, path, opts, ItemCellColors())
    control(this)
  }
}
