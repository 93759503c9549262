/*
 * Wraps a scroll-state cell so that scrolling one pane moves its linked panes. Updates go to the
 * wrapped cell. When the position changes, each follower added through addFollowers receives it
 * and keeps it only if it fits that follower's range.
 */
package fleet.diff.frontend

import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import noria.ReadScope
import noria.StateCell
import noria.readNonReactive
import noria.ui.core.ScrollState

class SplitPartScrollState(private val state: StateCell<ScrollState>) : StateCell<ScrollState> {

  private val followers = mutableListOf<SplitPartScrollState>()

  override fun ReadScope.read(): ScrollState = read(state)

  override fun update(f: (ScrollState) -> ScrollState) {
    val oldState = readNonReactive(state)
    state.update(f)
    val newState = readNonReactive(state)
    // Followers write to their inner cell, not through update, so mutually linked states never
    // bounce positions back.
    if (oldState.position != newState.position) {
      followers.forEach { it.tryUpdatePosition(newState.position) }
    }
  }

  fun addFollowers(vararg f: SplitPartScrollState) {
    followers.addAll(f)
  }

  // Applies the position only when it lies within the scrollable range of this state.
  private fun tryUpdatePosition(position: DpOffset) = state.update { oldScrollState ->
    if (oldScrollState.scrollSize == null || oldScrollState.contentSize == null) return@update oldScrollState

    // Largest offset is content minus viewport: content 500dp, viewport 200dp gives 300dp, so a
    // position of 350dp is ignored.
    val maxX = oldScrollState.contentSize!!.width - oldScrollState.scrollSize!!.width
    val maxY = oldScrollState.contentSize!!.height - oldScrollState.scrollSize!!.height

    val x = position.x
    val y = position.y

    if (x >= 0.dp && x <= maxX && y >= 0.dp && y <= maxY) {
      oldScrollState.copy(position = position)
    }
    else {
      oldScrollState
    }
  }
}
