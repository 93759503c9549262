// Stands in for the host's colours and brushes: named values, nothing is painted.
package androidx.compose.ui.graphics

data class Color(val name: String) {
  companion object {
    val Transparent = Color("Transparent")
    val Unspecified = Color("Unspecified")
  }
}

data class Brush(val colors: List<Color>) {
  companion object {
    fun horizontalGradient(colors: List<Color>) = Brush(colors)
  }
}
