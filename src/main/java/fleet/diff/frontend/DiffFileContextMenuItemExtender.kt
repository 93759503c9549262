/*
 * Adds one item for the two-file diff action to the files tree's context menu, anchored to the
 * given focus context.
 */
package fleet.diff.frontend

import fleet.compose.theme.components.MenuItem
import fleet.frontend.filetree.extension.internal.FilesTreeMenuExtender
import fleet.frontend.ui.components.ActionMenuItem

import noria.ReadScope
import noria.model.ActionContext

internal class DiffFileContextMenuItemExtender : FilesTreeMenuExtender {
  override fun ReadScope.menuItems(focusAnchor: ActionContext): List<MenuItem> {
    return listOfNotNull(
      ActionMenuItem(
        action = DiffActionIds.DiffTwoFiles.id,
        anchor = focusAnchor,
      )
    )
  }
}
