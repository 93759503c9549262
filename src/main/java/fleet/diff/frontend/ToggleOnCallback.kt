/*
 * Perform callback that ignores its scope and runs the toggle against the captured sticky context.
 */
package fleet.diff.frontend

import noria.ClosureContext
import noria.NoriaContext
import noria.model.PerformScope

internal class ToggleOnCallback(private val toggleExpanded: (ClosureContext) -> Unit, private val sticky: NoriaContext) :
  (PerformScope) -> Unit {
  override fun invoke(scope: PerformScope) {
    toggleExpanded(sticky)
  }
}
