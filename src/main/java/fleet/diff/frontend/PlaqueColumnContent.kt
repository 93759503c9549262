/*
 * Forwards the column scope, together with the captured delta and fill colour, to the plaque
 * renderer and adds nothing else.
 */
package fleet.diff.frontend

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.graphics.Color

internal class PlaqueColumnContent(
  private val plaqueRenderer: (ColumnScope, Delta, Color) -> Unit,
  private val delta: Delta,
  private val fillColor: Color,
) : (ColumnScope) -> Unit {
  override fun invoke(scope: ColumnScope): Unit = plaqueRenderer(scope, delta, fillColor)
}
