/*
 * Renders a vertical scroll bar inside a Compose BoxScope, driven by a shared ScrollState cell and
 * shown only while scrolling. The class is itself the content lambda: calling it runs the
 * delegated BoxScope extension.
 */
package fleet.diff.frontend

import androidx.compose.foundation.layout.BoxScope
import fleet.compose.theme.components.ScrollBar
import fleet.compose.theme.components.scrollBarOptions
import noria.StateCell
import noria.ui.components.DragDirection
import noria.ui.components.ScrollBarVisibility
import noria.ui.core.ScrollState

private class DiffChangesTreeViewScrollBarContent(
  private val scrollState: StateCell<ScrollState>
): (BoxScope) -> Unit by fun BoxScope.() {
  ScrollBar(
    scrollState = scrollState,
    options = scrollBarOptions(
      direction = DragDirection.VERTICAL,
      visibility = ScrollBarVisibility.SHOW_ON_SCROLL
    )
  )
}
