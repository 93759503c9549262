/*
 * Supplier returning ScrollState.empty() on each call, for the three-way right pane.
 */
package fleet.diff.frontend

import noria.ui.core.ScrollState

internal object SplitScrollStateThreeRight : () -> ScrollState {
  override fun invoke(): ScrollState = ScrollState.empty()
}
