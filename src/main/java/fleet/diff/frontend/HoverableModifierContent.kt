package fleet.diff.frontend

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputChange
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import noria.ClosureContext
import noria.NoriaContext
import noria.ReadScope
import noria.impl.Runtime
import noria.model.Propagate
import noria.ui.components.clickable
import noria.ui.events.HandlerScope
import kotlin.jvm.internal.Lambda

internal class HoverableModifierContent(
  private val isCursor: Boolean,
  private val isFocused: Boolean,
  private val toggleExpanded: (ClosureContext) -> Unit,
  private val plaqueRenderer: (ColumnScope, Delta, Color) -> Unit,
  private val delta: Delta,
  private val isHovered: State<Boolean>,
) : (NoriaContext) -> Unit, Lambda<Unit>(1) {
  override fun invoke(context: NoriaContext) {
    // Focused cursor wins over plain cursor, which wins over hover; otherwise the editor background
    val fillColor: Color = if ((isCursor)
              && (isFocused)) (getTheme(context as ReadScope)[ThemeKeys.listItemBackgroundFocused] as Color) else if (isCursor) (getTheme(context as ReadScope)[ThemeKeys.listItemBackgroundSelected] as Color) else if (isHovered.value) (getTheme(context as ReadScope)[ThemeKeys.listItemBackgroundHovered] as Color) else (getTheme(context as ReadScope)[ThemeKeys.editorBackground] as Color)
    Runtime.enterScope(context, 33)
    // Keying the click handler on toggleExpanded alone means it is rebuilt only when that callback
    // changes.
    val os: Array<Any?> = arrayOf( toggleExpanded )
    val function: (HandlerScope, PointerInputChange) -> Unit = run { @Suppress("UNCHECKED_CAST", "USELESS_CAST") (Runtime.closure(os, ClickToggleHandler(toggleExpanded)) as (HandlerScope, PointerInputChange) -> Unit) }
    // CONTINUE lets the click event keep propagating after the toggle runs.
    val propagate: Propagate = Propagate.CONTINUE
    // fillColor is part of the key, so a hover or cursor change rebuilds the plaque content with
    // the new colour.
    val os1: Array<Any?> = arrayOf( plaqueRenderer, delta, fillColor )
    val content: (NoriaContext) -> Unit = run { @Suppress("UNCHECKED_CAST", "USELESS_CAST") (Runtime.closure(os1, PlaqueClickableContent(plaqueRenderer, delta, fillColor)) as (NoriaContext) -> Unit) } 
    context.clickable(function, null, null, propagate, null, null, content)
    Runtime.exitScope(context)
  }
}
