// Stand-in for the host's undo API types.
package fleet.api.workspace.document

import fleet.api.FileAddress
import kotlinx.serialization.Serializable

interface UndoApi {
  @Serializable
  data class PatchDelta(val path: FileAddress?, val oldText: String?, val newText: String?)
}
