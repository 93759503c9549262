/*
 * Publishes focus data for a set of changed files. It puts a file list under the files key and a
 * lazy navigation extractor under the navigation key, both derived from the same changedFiles
 * list.
 */
package fleet.diff.frontend

import fleet.compose.foundation.FocusDataContext
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.getEditorEntity
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType
import fleet.frontend.navigation.NavigationData
import fleet.frontend.navigation.NavigationDataKeys

internal class ChangesTreeFocusDataBlock(private val changedFiles: List<ChangedFileItem>) :
  Function1<@ParameterName("context") FocusDataContext, Unit> {
  override fun invoke(context: FocusDataContext) {
    // Any file whose fileAddress is null is left out, so the published list may be shorter than
    // changedFiles, and it is empty when changedFiles is empty.
    context.put(FleetDataKeys.files, changedFiles.mapNotNull {
      val address = it.fileAddress
      if (address != null) ContextFile(address, ContextFileType.File) else null
    })
    context.put(NavigationDataKeys.navigationData,
                NavigationData(extractor = { actionContext ->
                                 val editorEntity = getEditorEntity(actionContext)
                                 changedFiles
                                   .mapNotNull { deltaNavigationParameters(it.delta, currentEditor = if (changedFiles.size == 1) editorEntity else null) }
                               },
                               includeWidgetEntityInjectedNavParams = false))
  }
}
