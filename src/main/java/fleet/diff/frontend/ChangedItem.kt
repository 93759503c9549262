package fleet.diff.frontend

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import fleet.api.FileAddress
import fleet.api.name
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme

import noria.ui.components.tree.TreeItemOpts

/**
 * An entry of a changes tree.
 */
interface ChangedItem {
  val fileAddress: FileAddress?
}

data class ChangedFileItem(val delta: Delta) : ChangedItem {
  /**
   * Falls back to the old path for a removed file; throws when the delta has neither path.
   */
  override val fileAddress: FileAddress? get() = delta.path
}

data class ChangedItemDisplayOpts(val startPadding: Dp, val showChevron: Boolean, val showHint: Boolean)

/**
 * A directory of a changes tree, with its subdirectories and files by name.
 */
class ChangesTreeNode(val path: FileAddress) {
  /**
   * LinkedHashMap keeps iteration in insertion order for both maps.
   */
  val directories: MutableMap<String, ChangesTreeNode> = LinkedHashMap()
  val files: MutableMap<String, ChangedItem> = LinkedHashMap()
}

/**
 * The file name, then its VCS status as a hint.
 */
@Composable
internal fun RowScope.FileAndStatus(item: ChangedItem, showHint: Boolean, opts: TreeItemOpts, colors: ItemCellColors) {
  // An item without an address shows an empty name.
  UiText(item.fileAddress?.name ?: "")
  // Only a file item has a VCS status to show.
  if (showHint && item is ChangedFileItem) UiText(item.delta.vcsStatus.name, theme[ThemeKeys.textDimmed])
}

data class ChangesTreeTestDataKeys(val model: String, val focus: String)

/**
 * Placeholder icon of a changed item.
 */
@Composable
internal fun RowScope.ChangedItemPlaceholder() {
  Box(Modifier.size(16.dp, 16.dp).background(Color("Gray"))) {}
}
