/*
 * Publishes focus data for a diff row: only when the row holds the cursor does it put a
 * one-element file list for its address under the files key, and otherwise it adds nothing.
 */
package fleet.diff.frontend

import fleet.api.FileAddress
import fleet.compose.foundation.FocusDataContext
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType

internal class FocusFileSetter(private val isCursor: Boolean, private val fileAddress: FileAddress) :
  (FocusDataContext) -> Unit {
  override fun invoke(focusData: FocusDataContext) {
      if (isCursor) {
        focusData.put(FleetDataKeys.files, listOf(ContextFile(fileAddress, ContextFileType.File)))
      }
    }
}
