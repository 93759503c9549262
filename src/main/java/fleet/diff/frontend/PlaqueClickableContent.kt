/*
 * Lays out the clickable plaque as a full-width Column whose content is PlaqueColumnContent, so
 * the caller's renderer draws across the row's width with the chosen fill colour. The column
 * content is built through Runtime.closure with the renderer, delta and colour, inside an enter
 * and exit scope pair.
 */
package fleet.diff.frontend

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import noria.NoriaContext
import noria.impl.Runtime

internal class PlaqueClickableContent(
  private val plaqueRenderer: (ColumnScope, Delta, Color) -> Unit,
  private val delta: Delta,
  private val fillColor: Color,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    Runtime.enterScope(context, 32)
    val modifier: Modifier = Modifier.fillMaxWidth()
    val content: (ColumnScope) -> Unit = Runtime.closure(arrayOf<Any?>(plaqueRenderer, delta, fillColor), PlaqueColumnContent(plaqueRenderer, delta, fillColor))
    context.Column(modifier, null, null, true, content)
    Runtime.exitScope(context)
  }
}
