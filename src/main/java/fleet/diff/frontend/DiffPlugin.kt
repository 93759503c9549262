package fleet.diff.frontend

import fleet.frontend.filetree.extension.internal.filesTreeMenuExtender
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope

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
  }
}
