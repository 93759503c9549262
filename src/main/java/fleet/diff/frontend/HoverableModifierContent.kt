/*
 * Content drawn inside the hoverable area: it picks the plaque's fill from the theme by cursor,
 * focus and hover state, then makes the whole plaque clickable so any click toggles the chunk. The
 * click handler and the plaque content are each wrapped in Runtime.closure with the values they
 * capture. Both are passed to clickable inside one enter and exit scope pair.
 */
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
import noria.impl.Runtime
import noria.model.Propagate
import noria.ui.components.clickable
import noria.ui.events.HandlerScope

internal class HoverableModifierContent(
  private val isCursor: Boolean,
  private val isFocused: Boolean,
  private val toggleExpanded: (ClosureContext) -> Unit,
  private val plaqueRenderer: (ColumnScope, Delta, Color) -> Unit,
  private val delta: Delta,
  private val isHovered: State<Boolean>,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // Focused cursor wins over plain cursor, which wins over hover; otherwise the editor background
    val fillColor: Color = if (isCursor
              && isFocused) getTheme(context)[ThemeKeys.listItemBackgroundFocused] else if (isCursor) getTheme(context)[ThemeKeys.listItemBackgroundSelected] else if (isHovered.value) getTheme(context)[ThemeKeys.listItemBackgroundHovered] else getTheme(context)[ThemeKeys.editorBackground]
    Runtime.enterScope(context, 33)
    val function: (HandlerScope, PointerInputChange) -> Unit = Runtime.closure(arrayOf<Any?>(toggleExpanded), ClickToggleHandler(toggleExpanded))
    val content: (NoriaContext) -> Unit = Runtime.closure(arrayOf<Any?>(plaqueRenderer, delta, fillColor), PlaqueClickableContent(plaqueRenderer, delta, fillColor))
    context.clickable(function, null, null, Propagate.CONTINUE, null, null, content)
    Runtime.exitScope(context)
  }
}
