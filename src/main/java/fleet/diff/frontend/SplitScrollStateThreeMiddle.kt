/*
 * Supplier returning ScrollState.empty() on each call, for the three-way middle pane.
 */
package fleet.diff.frontend

import noria.ui.core.ScrollState

internal object SplitScrollStateThreeMiddle : () -> ScrollState {
  override fun invoke(): ScrollState = ScrollState.empty()
}
