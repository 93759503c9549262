// Stand-in for the host's action data (the window entity, the focused editor and files) and global actions.
package fleet.frontend.actions

import com.jetbrains.rhizomedb.Entity
import fleet.common.document.EditorEntity
import fleet.frontend.Host
import fleet.frontend.navigation.ContextFile
import fleet.kernel.plugins.ContributionScope
import noria.model.Action
import noria.model.ActionContext
import noria.model.DataKey

interface WindowEntity : Entity {
  var title: String
}

object FleetDataKeys {
  val files = DataKey<List<ContextFile>>("files")
  val window = DataKey<WindowEntity>("window")
  val editor = DataKey<EditorEntity>("editor")
}

fun getEditorEntity(actionContext: ActionContext): EditorEntity? = actionContext[FleetDataKeys.editor]

val ActionContext.windowEntity: WindowEntity? get() = this[FleetDataKeys.window]

/** Registers a global action: performAction finds it from any node of the screen. */
fun ContributionScope.action(action: Action) {
  Host.screen.actions += action
}
