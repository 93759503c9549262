package fleet.diff.frontend

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import noria.NoriaContext
import noria.impl.Runtime
import kotlin.jvm.internal.Lambda

internal class PlaqueClickableContent(
  private val plaqueRenderer: (ColumnScope, Delta, Color) -> Unit,
  private val delta: Delta,
  private val fillColor: Color,
) : (NoriaContext) -> Unit, Lambda<Unit>(1) {
  /**
   * Enter and exit must stay paired around the whole body so the runtime's scope stack stays
   * balanced.
   */
  override fun invoke(context: NoriaContext) {
    Runtime.enterScope(context, 32)
    val modifier: Modifier = Modifier.fillMaxWidth()
    // The closure is keyed on these captured values, so a change to any of them yields a new
    // content block.
    val os: Array<Any?> = arrayOf( plaqueRenderer, delta, fillColor )
    val content: (ColumnScope) -> Unit = run { @Suppress("UNCHECKED_CAST", "USELESS_CAST") (Runtime.closure(os, PlaqueColumnContent(plaqueRenderer, delta, fillColor)) as (ColumnScope) -> Unit) } 
    // The column fills the full width, so the plaque's background spans the whole row.
    context.Column(modifier, null, null, true, content)
    Runtime.exitScope(context)
  }
}
