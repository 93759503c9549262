// Stand-in for the host's shared UI components.
package fleet.frontend.ui.components

import fleet.compose.theme.components.MenuItem
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.performAction
import noria.node

/** A menu entry that performs [action] where the menu was opened. */
class ActionMenuItem(val action: ActionId, val anchor: ActionContext) : MenuItem {
  fun perform() = performAction(anchor, action)
}

fun NoriaContext.confirmationProtectedFocusable(name: String, body: NoriaContext.() -> Unit) {
  node("focusable", name, content = body)
}
