// Stands in for fleet.util.openmap: an immutable map with typed keys bounded to a domain.
package fleet.util.openmap

import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentMapOf

/** A key of values of type [T] in maps of [Domain]. */
interface Key<T, Domain>

class BoundedOpenMap<Domain, V : Any> private constructor(private val map: PersistentMap<Key<*, Domain>, V>) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T : V> get(key: Key<T, Domain>): T? = map[key] as T?

  fun <T : V> assoc(key: Key<T, Domain>, value: T): BoundedOpenMap<Domain, V> = BoundedOpenMap(map.put(key, value))

  override fun equals(other: Any?): Boolean = other is BoundedOpenMap<*, *> && other.map == map
  override fun hashCode(): Int = map.hashCode()
  override fun toString(): String = map.toString()

  companion object {
    fun <Domain, V : Any> emptyBounded(): BoundedOpenMap<Domain, V> = BoundedOpenMap(persistentMapOf())
  }
}
