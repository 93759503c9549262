// Stands in for the text library's andel.intervals (immutable id-keyed interval collections): a working replacement.
package andel.intervals

import andel.operation.Operation
import andel.text.TextRange

/** [greedyLeft]/[greedyRight]: the interval grows when text is inserted right at that end. */
data class Interval<K, out T>(val id: K, val from: Long, val to: Long, val greedyLeft: Boolean, val greedyRight: Boolean, val data: T) {
  constructor(id: K, range: TextRange, greedyLeft: Boolean, greedyRight: Boolean, data: T) :
    this(id, range.start, range.end, greedyLeft, greedyRight, data)
}

/** Immutable; kept sorted by start. [dropCollapsed]: edit drops intervals it shrinks to nothing. */
class Intervals<K, out T> private constructor(private val items: List<Interval<K, T>>, val dropCollapsed: Boolean) {
  /** Intervals meeting the closed range [from, to]; a zero-width interval at p is found by query(p, p). */
  fun query(from: Long, to: Long): Sequence<Interval<K, T>> = items.asSequence().takeWhile { it.from <= to }.filter { it.to >= from }

  fun findById(id: K): Interval<K, T>? = items.firstOrNull { it.id == id }

  fun asIterable(): Iterable<Interval<K, T>> = items

  fun addIntervals(list: List<Interval<K, @UnsafeVariance T>>): Intervals<K, T> = of(items + list, dropCollapsed)

  fun removeByIds(ids: List<K>): Intervals<K, T> {
    val drop = ids.toHashSet()
    return Intervals(items.filterNot { it.id in drop }, dropCollapsed)
  }

  /** Moves every interval through [op]. */
  fun edit(op: Operation): Intervals<K, T> = of(items.mapNotNull {
    val to = op.mapOffset(it.to, it.greedyRight)
    val from = minOf(op.mapOffset(it.from, !it.greedyLeft), to)
    if (dropCollapsed && from == to && it.from != it.to) null else it.copy(from = from, to = to)
  }, dropCollapsed)

  override fun equals(other: Any?) = other is Intervals<*, *> && other.items == items && other.dropCollapsed == dropCollapsed
  override fun hashCode() = items.hashCode()
  override fun toString() = "Intervals$items"

  class Factory<K, T> internal constructor(private val dropCollapsed: Boolean) {
    fun <U> fromIntervals(list: List<Interval<K, U>>): Intervals<K, U> = of(list, dropCollapsed)
    fun empty(): Intervals<K, T> = Intervals(emptyList(), dropCollapsed)
  }

  companion object {
    private fun <K, T> of(list: List<Interval<K, T>>, drop: Boolean) = Intervals(list.sortedWith(compareBy({ it.from }, { it.to })), drop)
    fun <K> empty(): Intervals<K, Nothing> = Intervals(emptyList(), false)
    fun <K, T> fromIntervals(list: List<Interval<K, T>>): Intervals<K, T> = of(list, false)
    fun <K, T> fromSingle(id: K, range: TextRange, greedyLeft: Boolean, greedyRight: Boolean, data: T): Intervals<K, T> =
      Intervals(listOf(Interval(id, range, greedyLeft, greedyRight, data)), false)
    fun <K, T> droppingCollapsed(): Factory<K, T> = Factory(true)
    fun <K, T> keepingCollapsed(): Factory<K, T> = Factory(false)
  }
}

/** Union of both (ids may repeat); the left side's policy. */
operator fun <K, T> Intervals<K, T>.plus(other: Intervals<K, T>): Intervals<K, T> = addIntervals(other.asIterable().toList())
