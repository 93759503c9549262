/*
 * Describes a text as character ranges plus first and last padding flags; singleSlice covers the
 * whole text.
 */
package fleet.diff.frontend

import andel.text.Text
import andel.text.TextLines

internal data class SliceInfo(val slices: List<LongRange>, val padFirst: Boolean, val padLast: Boolean) {

  companion object {
    fun singleSlice(text: Text): SliceInfo = text.lines(false).let {
      // Inclusive range, so its end equals the character count.
      val slices =   listOf(0..text.charsCount())
      SliceInfo(slices = slices, padFirst = shouldPadFirst(slices,it), padLast = shouldPadLast(slices,it))
    }
  }
}
