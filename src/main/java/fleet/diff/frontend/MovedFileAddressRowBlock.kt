/*
 * Renders a single row that shows an operation label followed by "from" and a path. The path is
 * drawn with the file address's own separator.
 */
package fleet.diff.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.graphics.Color
import fleet.api.FileAddress
import fleet.common.fs.separator
import fleet.compose.theme.components.UiText

internal class MovedFileAddressRowBlock(
  private val operation: String,
  private val operationColor: Color,
  private val path: List<String>,
  private val address: FileAddress,
  private val addressColor: Color
) : Function1<RowScope, Unit> {
  override fun invoke(row: RowScope) {
    with(row) {
      // Two colors are used, one for the operation label and one for the path.
      UiText("$operation from", operationColor)
      renderPath(path, separator = address.separator, color = addressColor)
    }
  }
}
