/*
 * Reads the current context's focus state and returns its boolean value.
 */
package fleet.diff.frontend

import noria.NoriaContext
import noria.ui.core.focusState

internal object EditorFocusedMemo : (NoriaContext) -> Boolean {
  override fun invoke(context: NoriaContext): Boolean {
    val focusState = context.focusState()
    return context.read(focusState)
  }
}
