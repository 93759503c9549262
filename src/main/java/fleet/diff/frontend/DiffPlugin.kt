package fleet.diff.frontend

import fleet.api.name
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.action
import fleet.frontend.filetree.extension.internal.filesTreeMenuExtender
import fleet.frontend.navigation.openInNewTab
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.navigation.frontend.api.DiffLocation
import fleet.navigation.frontend.api.DiffSideLocation
import fleet.navigation.frontend.api.diffTabTypeId
import kotlinx.coroutines.launch
import noria.model.buildAction

/**
 * The plug-in class the host loads: registers the diff tab view type, the renderers, the workers, the
 * notification category, the gallery example and the files-tree menu item.
 */
class DiffPlugin {
  fun ContributionScope.load(pluginScope: PluginScope) {
    registerDiffTabViewType(pluginScope)
    updateTabDiff()
    watchDiffModal(pluginScope)
    crossFileNotificationWorker(pluginScope)
    patchTabViewExt(pluginScope)
    registerDiffGutterWidgets()
    registerDiffExtensionsForEditor()
    diffViewGalleryExt()
    filesTreeMenuExtender(DiffFileContextMenuItemExtender())
    action(diffTwoFilesAction())
  }

  /** The files-tree menu item's action: with exactly two files in the context, opens a diff tab of the two. */
  private fun diffTwoFilesAction() = buildAction(DiffActionIds.DiffTwoFiles.id, "Diff Two Files") {
    val files = required(FleetDataKeys.files)
    callback {
      // Any selection other than exactly two files returns without opening anything; the first
      // file becomes the left side.
      val (left, right) = files.value.takeIf { it.size == 2 }?.map { DiffSideLocation.File(it.address) } ?: return@callback
      // The tab opens in a launched coroutine, so the callback returns at once.
      coroutineScope.launch {
        // The tab title joins both names, for example "a.kt - b.kt".
        openInNewTab(diffTabTypeId, DiffLocation("${left.address.name} - ${right.address.name}", left, right))
      }
    }
  }
}
