// Stands in for the host's action and focus-data modifiers: the modifier carries them to the node it is applied to.
package fleet.compose.foundation

import androidx.compose.ui.Modifier
import noria.model.Action
import noria.model.DataKey

/** Receives the data a focused node offers to actions. */
class FocusDataContext(private val sink: (DataKey<*>, Any?) -> Unit) {
  fun <T> put(key: DataKey<T>, value: T) = sink(key, value)
}

fun Modifier.contextActions(vararg actions: Action): Modifier = attach("actions", actions.toList())
fun Modifier.contextActions(actions: List<Action>): Modifier = attach("actions", actions)
fun Modifier.overrideContextActions(actions: List<Action>): Modifier = attach("actions", actions)
fun Modifier.focusData(block: (FocusDataContext) -> Unit): Modifier = attach("focusData", block)
