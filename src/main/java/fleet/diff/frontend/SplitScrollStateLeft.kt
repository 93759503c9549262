/*
 * Supplier returning ScrollState.empty() on each call, for the left pane.
 */
package fleet.diff.frontend

import noria.ui.core.ScrollState

internal object SplitScrollStateLeft : () -> ScrollState {
  override fun invoke(): ScrollState = ScrollState.empty()
}
