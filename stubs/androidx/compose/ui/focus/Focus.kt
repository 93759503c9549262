// Stands in for the host's focus types; the text screen has no focus, so nothing is ever focused.
package androidx.compose.ui.focus

class FocusRequester {
  /**
   * Does nothing here; Compose moves focus to the attached node.
   */
  fun requestFocus() {}
}

data class FocusState(val isFocused: Boolean)
