// Stands in for the host's UI units (Dp, DpOffset, sizes, density): plain values with their arithmetic.
package androidx.compose.ui.unit

import kotlin.math.roundToInt

data class Dp(val value: Float) : Comparable<Dp> {
  operator fun plus(o: Dp) = Dp(value + o.value)
  operator fun minus(o: Dp) = Dp(value - o.value)
  override fun compareTo(other: Dp) = value.compareTo(other.value)
  override fun toString() = "${value}dp"

  companion object {
    val Unspecified = Dp(Float.NaN)
  }
}

val Int.dp: Dp get() = Dp(toFloat())
val Float.dp: Dp get() = Dp(this)
operator fun Int.times(other: Dp) = Dp(this * other.value)

data class DpOffset(val x: Dp, val y: Dp)
data class DpSize(val width: Dp, val height: Dp)
data class IntSize(val width: Int, val height: Int)

/** One dp is one pixel here. */
object Density {
  fun Dp.roundToPx(): Int = value.roundToInt()
}
