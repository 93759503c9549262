// Stand-in for the host's files-tree context-menu extension point; Host.filesTreeMenuItems() lists the items.
package fleet.frontend.filetree.extension.internal

import fleet.compose.theme.components.MenuItem
import fleet.frontend.Host
import fleet.kernel.plugins.ContributionScope
import noria.ReadScope
import noria.model.ActionContext

interface FilesTreeMenuExtender {
  fun ReadScope.menuItems(focusAnchor: ActionContext): List<MenuItem>
}

fun ContributionScope.filesTreeMenuExtender(extender: FilesTreeMenuExtender) {
  Host.filesTreeMenuExtenders += extender
}
