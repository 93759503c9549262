// Stand-in for the host's entity-bound UI state: the cell is kept per entity and key.
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.Entity
import noria.Cell
import noria.NoriaContext
import noria.StateCell

private val cells = HashMap<Pair<Int, String>, StateCell<*>>()

@Suppress("UNCHECKED_CAST")
fun <T> NoriaContext.durableState(entity: Entity, key: String, init: () -> T): StateCell<T> =
  cells.getOrPut(entity.eid to key) { Cell(init()) } as StateCell<T>
