package fleet.diff.frontend

import andel.lines.Interline
import andel.lines.LineBasedHeight

/**
 * Marks lines hidden between two diff slices; the slice padding already holds the gap, so it takes
 * no height of its own. `render` tells whether a bar is drawn there.
 */
data class CollapseInterline(override val binding: Interline.Binding, val render: Boolean, val id: Int) : Interline {
  /**
   * Zero height because the slice padding already draws the gap; a height here would count it
   * twice.
   */
  override val height: LineBasedHeight get() = LineBasedHeight.ZERO
  override val focusable: Boolean get() = false
  override val propagateEvents: Boolean get() = true
}
