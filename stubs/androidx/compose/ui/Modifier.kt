// Stands in for the host's Modifier and Alignment: a modifier is a list of what the code reads back; nothing is laid out.
package androidx.compose.ui

interface Modifier {
  val items: List<Pair<String, Any?>>
  operator fun get(key: String): List<Any?> = items.filter { it.first == key }.map { it.second }
  fun attach(key: String, value: Any?): Modifier = Mods(items + (key to value))

  companion object : Modifier {
    override val items: List<Pair<String, Any?>> = emptyList()
  }
}

private class Mods(override val items: List<Pair<String, Any?>>) : Modifier

data class Alignment(val name: String) {
  companion object {
    val Top = Alignment("Top")
    val TopStart = Alignment("TopStart")
    val TopEnd = Alignment("TopEnd")
    val CenterVertically = Alignment("CenterVertically")
  }
}
