// Stand-in for the host's window layout: tab entities and tab options.
package fleet.frontend.layout

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.RetractableEntity
import fleet.frontend.actions.WindowEntity
import fleet.frontend.navigation.ViewClosingPolicy
import noria.model.ThemeKey

interface ActionOwnerEntity : Entity

interface LayoutEntity : ActionOwnerEntity, RetractableEntity, LegacyEntity {
  var focusCounter: Pair<Int, Long>?
  var parent: LayoutEntity?
  var useCounter: Pair<Int, Long>?
}

interface TabEntity : LayoutEntity {
  var closingPolicy: ViewClosingPolicy?
  var displayName: String
  var headerFocused: Boolean?
  var icon: ThemeKey<String>?
  var isDragging: Boolean?
}

data class ShowOpts(val windowEntity: WindowEntity? = null)

enum class ConfirmDialogCommand { CLOSE }

fun closeableClosingPolicy() = ViewClosingPolicy(true)
