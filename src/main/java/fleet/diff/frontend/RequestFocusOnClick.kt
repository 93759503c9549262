/*
 * Pointer handler that calls requestFocus on the given FocusRequester for every event, ignoring
 * both the scope and the change.
 */
package fleet.diff.frontend

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerInputChange
import noria.ui.events.HandlerScope

internal class RequestFocusOnClick(private val focusRequester: FocusRequester) :
  (HandlerScope, PointerInputChange) -> Unit {
  override fun invoke(scope: HandlerScope, change: PointerInputChange) {
    focusRequester.requestFocus()
  }
}
