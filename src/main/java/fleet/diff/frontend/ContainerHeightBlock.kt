/*
 * Stores the height of each size it receives into shared mutable state, so later reads see the
 * latest measured height.
 */
package fleet.diff.frontend

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

internal class ContainerHeightBlock(
  private val containerHeight: MutableState<Int>
) : Function1<IntSize, Unit> {
  override fun invoke(size: IntSize) {
    containerHeight.value = size.height
  }
}
