/*
 * Pointer handler that ignores the pointer change itself and calls the toggle, using the handler
 * scope as its closure context.
 */
package fleet.diff.frontend

import androidx.compose.ui.input.pointer.PointerInputChange
import noria.ClosureContext
import noria.ui.events.HandlerScope

internal class ClickToggleHandler(private val toggleExpanded: (ClosureContext) -> Unit) :
  (HandlerScope, PointerInputChange) -> Unit {
  override fun invoke(scope: HandlerScope, change: PointerInputChange) {
      toggleExpanded(scope)
    }
}
