// Stand-in for the host's icon theme keys.
package fleet.frontend.icons

import noria.model.ThemeKey

object IconKeys {
  val close = ThemeKey("close", "close")
  val undo = ThemeKey("undo", "undo")

  object Vcs {
    val diff = ThemeKey("vcs.diff", "vcs.diff")
    val applyLeft = ThemeKey("vcs.applyLeft", "vcs.applyLeft")
    val applyRight = ThemeKey("vcs.applyRight", "vcs.applyRight")
  }
}
