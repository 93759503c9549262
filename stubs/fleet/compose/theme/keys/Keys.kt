// Stands in for the host's theme keys: colours named after their keys, text styles by name.
package fleet.compose.theme.keys

import androidx.compose.ui.graphics.Color
import noria.model.Theme
import noria.model.colorKey
import noria.model.components.editor.TextAttributesKey

data class TextStyleKey(val name: String)

object TextStyleKeys {
  val default = TextStyleKey("default")
  val code = TextStyleKey("code")
  val small = TextStyleKey("small")
}

object ThemeKeys {
  val editorBackground = colorKey("editorBackground")
  val separatorDefault = colorKey("separatorDefault")
  val textDimmed = colorKey("textDimmed")
  val backgroundSelection = colorKey("backgroundSelection")
  val backgroundActive = colorKey("backgroundActive")
  val backgroundHighlighted = colorKey("backgroundHighlighted")
  val listItemBackgroundFocused = colorKey("listItemBackgroundFocused")
  val listItemBackgroundSelected = colorKey("listItemBackgroundSelected")
  val listItemBackgroundHovered = colorKey("listItemBackgroundHovered")
  val gitDiffBackgroundConflict = colorKey("gitDiffBackgroundConflict")
}

data class TextAttributes(val backgroundColor: Color?)

/** The diff keys have a background colour named after the key; others have none. */
fun Theme.textAttrs(key: TextAttributesKey) = TextAttributes(if (key.name.startsWith("diff")) Color(key.name) else null)

@JvmName("textAttrsOf")
fun textAttrs(theme: Theme, key: TextAttributesKey) = theme.textAttrs(key)
