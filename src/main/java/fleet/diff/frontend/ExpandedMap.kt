/*
 * Keeps per-file expanded flags and an optional scroll target in one immutable ExpandedMapState
 * stored in a single required attribute. Every change copies the state and writes the whole value
 * back through setState inside a ChangeScope.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress
import kotlinx.collections.immutable.persistentMapOf

class ExpandedMap(override val eid: Int) : Entity {
  val state: ExpandedMapState
    by StateAttr

  /**
   * Counts every key in the map, including keys toggled to false.
   */
  fun expandedCount(): Int = state.keys.size

  fun isExpanded(key: FileAddress, defaultValue: Boolean = false): Boolean =
    state.keys[key] ?: defaultValue

  fun scrollPosition(): FileAddress? = state.scrollTo

  fun ChangeScope.expand(keys: List<FileAddress>) {
    val result = keys.associateWith { true }
    // Marks all the given keys as expanded and scrolls to the first one. For an empty list, the
    // key map is unchanged and scrollTo becomes null.
    setState(state.copy(state.keys.putAll(result), keys.firstOrNull()))
  }

  fun ChangeScope.scrollTo(to: FileAddress?) {
    setState(state.copy(scrollTo = to))
  }

  fun ChangeScope.toggle(key: FileAddress, expanded: Boolean): Boolean {
    setState(state.copy(keys = state.keys.put(key, expanded)))
    return expanded
  }

  fun ChangeScope.setState(state: ExpandedMapState) {
    set(this@ExpandedMap, StateAttr, state)
  }

  companion object : EntityType<ExpandedMap>(ExpandedMap::class, ::ExpandedMap) {
    val StateAttr = requiredValue("state", ExpandedMapState.serializer())
  }
}

/**
 * Starts with no expanded keys and no scroll target.
 */
fun ChangeScope.newExpandedMap(): ExpandedMap =
  new(ExpandedMap::class) { setState(ExpandedMapState(persistentMapOf(), null)) }
