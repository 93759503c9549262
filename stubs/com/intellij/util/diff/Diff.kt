// Stands in for com.intellij.util.diff.Diff (translateLine), with the line matching handed on to java-diff-utils.
package com.intellij.util.diff

import com.github.difflib.DiffUtils

object Diff {
  /**
   * Maps [line] of [before] to the same line of [after]. A line inside a change maps to the start of the changed
   * block when [approximate] is true, else to -1.
   */
  @JvmStatic
  fun translateLine(before: CharSequence, after: CharSequence, line: Int, approximate: Boolean): Int {
    var shift = 0
    for (delta in DiffUtils.diff(before.lines(), after.lines()).deltas) {
      val source = delta.source
      val target = delta.target
      if (line < source.position) break
      if (line < source.position + source.size()) return if (approximate) target.position else -1
      shift = target.position + target.size() - (source.position + source.size())
    }
    return line + shift
  }
}
