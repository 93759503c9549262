/*
 * Builds the expand/collapse chunk action: it binds both the Toggle and Confirm triggers as
 * shortcuts, then returns a dynamic presenter whose name follows the captured expanded flag and
 * whose callback toggles.
 */
package fleet.diff.frontend

import noria.ClosureContext
import noria.NoriaContext
import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter

internal class ToggleActionBuilder(
  private val expanded: Boolean,
  private val toggleExpanded: (ClosureContext) -> Unit,
  private val sticky: NoriaContext,
) : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
      builder.shortcut(CommonTrigger.Toggle)
      builder.shortcut(CommonTrigger.Confirm)
      return builder.dynamic(DynamicToggleBuilder(expanded, toggleExpanded, sticky))
    }
}
