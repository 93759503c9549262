/*
 * Returns ScrollState.empty() on each call, for use wherever a scroll-state factory is required.
 */
package fleet.diff.frontend

import noria.ui.core.ScrollState

internal object OneSidePatchScrollStateProvider : () -> ScrollState {
  override fun invoke(): ScrollState = ScrollState.empty()
}
