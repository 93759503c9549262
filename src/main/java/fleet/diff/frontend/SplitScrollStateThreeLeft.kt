/*
 * Supplier returning ScrollState.empty() on each call, for the three-way left pane.
 */
package fleet.diff.frontend

import noria.ui.core.ScrollState

internal object SplitScrollStateThreeLeft : () -> ScrollState {
  override fun invoke(): ScrollState = ScrollState.empty()
}
