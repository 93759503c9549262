/*
 * Box content that tracks hover over a diff plaque and hands the rest of the rendering on. It
 * remembers one interaction source, turns that source's hover events into a State, and attaches
 * the source with a hoverable modifier. It then renders HoverableModifierContent under that
 * modifier, and that content reads the hover State to pick its fill.
 */
package fleet.diff.frontend

import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.noriaCollectIsHoveredAsState
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import noria.ClosureContext
import noria.NoriaContext
import noria.impl.Runtime
import noria.ui.withModifier

internal class HoverBoxContent(
  private val isCursor: Boolean,
  private val isFocused: Boolean,
  private val toggleExpanded: (ClosureContext) -> Unit,
  private val plaqueRenderer: (ColumnScope, Delta, Color) -> Unit,
  private val delta: Delta,
) : (BoxScope) -> Unit {
  override fun invoke(boxScope: BoxScope) {
    val context = boxScope as NoriaContext
    Runtime.enterScope(context, 31)
    // Kept across recompositions so the hover state survives
    val interactionSource: MutableInteractionSource = context.remember(Unit) { MutableInteractionSource() }
    Runtime.exitScope(context)
    val isHovered: State<Boolean> = noriaCollectIsHoveredAsState(interactionSource, context)
    Runtime.enterScope(context, 34)
    val modifier: Modifier = Modifier.hoverable(interactionSource)
    // The hover State object is passed on rather than its current value, so the value is read
    // inside the content each time it draws.
    withModifier(context, modifier, Runtime.closure(arrayOf<Any?>(isCursor, isFocused, toggleExpanded, plaqueRenderer, delta), HoverableModifierContent(isCursor, isFocused, toggleExpanded, plaqueRenderer, delta, isHovered)))
    Runtime.exitScope(context)
  }
}
