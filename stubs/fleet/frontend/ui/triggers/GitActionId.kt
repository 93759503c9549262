// Stand-in for the host's git action ids.
package fleet.frontend.ui.triggers

import noria.model.ActionId

enum class GitActionId(val id: ActionId) { GitRevert(ActionId("git.revert")) }
