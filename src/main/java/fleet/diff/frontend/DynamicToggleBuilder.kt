/*
 * Presenter setup for the chunk toggle action, named by the current state: when expanded it reads
 * "Collapse Chunk", otherwise "Expand Chunk".
 */
package fleet.diff.frontend

import noria.ClosureContext
import noria.NoriaContext
import noria.model.PresenterScope

internal class DynamicToggleBuilder(
  private val expanded: Boolean,
  private val toggleExpanded: (ClosureContext) -> Unit,
  private val sticky: NoriaContext,
) : (PresenterScope) -> Unit {
  override fun invoke(scope: PresenterScope) {
      if (expanded) {
        scope.setName("Collapse Chunk")
      }
      else {
        scope.setName("Expand Chunk")
      }
      // Performing the action toggles through the sticky context captured at build time, not
      // through this presenter scope.
      scope.callback(ToggleOnCallback(toggleExpanded, sticky))
    }
}
