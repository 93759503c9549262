/*
 * Supplier returning ScrollState.empty() on each call, for the right pane.
 */
package fleet.diff.frontend

import noria.ui.core.ScrollState

internal object SplitScrollStateRight : () -> ScrollState {
  override fun invoke(): ScrollState = ScrollState.empty()
}
