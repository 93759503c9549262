// Stand-in for the host's undo service: the global patch is what a run or test recorded in Host.undoPatches.
package fleet.common.undo

import fleet.api.workspace.document.UndoApi
import fleet.frontend.Host
import fleet.util.UID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

class UndoService private constructor() {
  fun getGlobalPatch(author: UID, globalUndoLogRef: String): Flow<UndoApi.PatchDelta> = Host.undoPatches.toList().asFlow()

  companion object {
    private val instance = UndoService()
    fun service(): UndoService? = instance
  }
}
