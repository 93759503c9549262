/*
 * Supplies a fresh list state with no anchor and an empty persistent set.
 */
package fleet.diff.frontend

import kotlinx.collections.immutable.persistentHashSetOf
import noria.ui.components.list.ListState

private object DeltasListState : () -> ListState {
  override fun invoke(): ListState = ListState(
    anchor = null,
    persistentHashSetOf(),
  )
}
