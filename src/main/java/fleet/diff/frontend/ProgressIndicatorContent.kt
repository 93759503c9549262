/*
 * Renders an indeterminate progress indicator two dp tall in the given context, as reusable
 * content.
 */
package fleet.diff.frontend

import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.IndeterminateProgress
import noria.NoriaContext

internal object ProgressIndicatorContent : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    IndeterminateProgress(context, progressHeight = 2.dp)
  }
}
