// Stands in for the host's noria components: scroll, clickable, focus target, scroll-bar options.
package noria.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.pointer.PointerInputChange
import noria.NoriaContext
import noria.StateCell
import noria.clickHandler
import noria.model.Propagate
import noria.node
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollState
import noria.ui.events.HandlerScope

enum class DragDirection { VERTICAL }

data class ScrollBarVisibility(val focused: Boolean) {
  companion object {
    val SHOW_ON_SCROLL = ScrollBarVisibility(true)
    val NEVER_VISIBLE = ScrollBarVisibility(false)
  }
}

fun NoriaContext.scroll(
  direction: ScrollDirection, scrollBarVisibility: ScrollBarVisibility = ScrollBarVisibility.SHOW_ON_SCROLL,
  state: StateCell<ScrollState>, content: NoriaContext.() -> Unit,
) {
  node("Scroll", content = content)
}

fun NoriaContext.FocusTargetScope(focusRequester: FocusRequester, focusState: () -> FocusState?, content: NoriaContext.() -> Unit) =
  content()

/** Wraps content in a clickable node; clicking it runs onClick. */
fun NoriaContext.clickable(
  onClick: (HandlerScope, PointerInputChange) -> Unit, onDoubleClick: Any?, onHover: Any?, propagate: Propagate,
  modifier: Modifier?, enabled: Boolean?, content: (NoriaContext) -> Unit,
) {
  node("Clickable", onClick = clickHandler(onClick), modifier = modifier ?: Modifier, content = content)
}
