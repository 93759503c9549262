/*
 * Records each focus state it receives into shared mutable state, overwriting the previous value
 * and ignoring the closure context.
 */
package fleet.diff.frontend

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import noria.ClosureContext

internal class FocusChangedBlock(
  private val focusState: MutableState<FocusState>
) : Function2<ClosureContext, FocusState, Unit> {
  override fun invoke(context: ClosureContext, state: FocusState) {
    focusState.value = state
  }
}
