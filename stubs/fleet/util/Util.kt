// Stands in for fleet.util: UID, AtomicRef, EnumSet, incrementAndGet and max.
package fleet.util

import kotlinx.serialization.Serializable
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

@Serializable
data class UID(val id: String) {
  override fun toString(): String = id

  companion object {
    fun random(): UID = UID(java.util.UUID.randomUUID().toString())
  }
}

class AtomicRef<T>(initial: T) {
  private val ref = AtomicReference(initial)
  fun get(): T = ref.get()
  fun set(value: T) = ref.set(value)
}

fun incrementAndGet(counter: AtomicLong): Long = counter.incrementAndGet()

class EnumSet<E : Enum<E>>(private val items: Set<E>) : Set<E> by items {
  companion object {
    fun <E : Enum<E>> of(vararg elements: E): EnumSet<E> = EnumSet(elements.toSet())
  }
}

fun <E : Enum<E>> enumSetOf(vararg elements: E): EnumSet<E> = EnumSet(elements.toSet())

fun <T : Comparable<T>> max(a: T, b: T): T = if (a >= b) a else b
