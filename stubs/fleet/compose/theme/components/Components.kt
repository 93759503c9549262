// Stands in for the host's themed components: each adds a node (text, icon key, button label) to the frame's tree.
package fleet.compose.theme.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.keys.TextStyleKey
import fleet.compose.theme.keys.TextStyleKeys
import noria.NoriaContext
import noria.StateCell
import noria.model.ThemeKey
import noria.model.Trigger
import noria.node
import noria.ui.components.DragDirection
import noria.ui.components.ScrollBarVisibility
import noria.ui.core.ScrollState
import noria.ui.text.TextSpec

enum class Trim { End, Middle }

object Thickness {
  val regular: Dp = 1.dp
}

class ItemCellColors

interface MenuItem

data class ButtonDecorations(val textStyle: TextStyleKey)
data class ButtonColors(val background: Color)
data class ButtonStyle(val decorations: ButtonDecorations, val colors: ButtonColors)

fun buttonStyle() = ButtonStyle(ButtonDecorations(TextStyleKeys.default), ButtonColors(Color("buttonBackground")))
fun tinyGhostButtonStyle() = ButtonStyle(ButtonDecorations(TextStyleKeys.small), ButtonColors(Color.Transparent))

fun NoriaContext.UiText(
  value: String, color: Color = Color.Unspecified, style: TextStyleKey = TextStyleKeys.default, trim: Trim = Trim.End,
  modifier: Modifier = Modifier, textSpec: TextSpec? = null,
) {
  /**
   * Only the value and modifier reach the node in this stub; colour, style, trim and text spec are
   * ignored, whereas the themed text component draws with them.
   */
  node("Text", value, modifier)
}

@JvmName("UiTextCx")
fun UiText(
  cx: NoriaContext, value: String, color: Color = Color.Unspecified, style: TextStyleKey = TextStyleKeys.default,
  trim: Trim = Trim.End, modifier: Modifier = Modifier, textSpec: TextSpec? = null,
) = cx.UiText(value, color, style, trim, modifier, textSpec)

fun NoriaContext.Icon(icon: ThemeKey<String>) {
  node("Icon", icon.name)
}

/** Labelled with its text, or else its icon's name; clicking it runs onClick. */
fun NoriaContext.Button(text: String? = null, icon: ThemeKey<String>? = null, style: ButtonStyle = buttonStyle(), onClick: () -> Unit) {
  node("Button", text ?: icon?.name ?: "", onClick = onClick)
}

/**
 * The tooltip text and trigger are ignored in this stub and only the content is emitted, whereas
 * the host shows the tooltip.
 */
fun NoriaContext.withTooltip(tooltip: String?, trigger: Trigger?, content: NoriaContext.() -> Unit) = content()

fun NoriaContext.Delayed(content: NoriaContext.() -> Unit) {
  node("Delayed", content = content)
}

fun IndeterminateProgress(cx: NoriaContext, progressHeight: Dp) {
  cx.node("Progress")
}

data class ScrollBarOptions(val direction: DragDirection, val visibility: ScrollBarVisibility)

fun scrollBarOptions(direction: DragDirection, visibility: ScrollBarVisibility) = ScrollBarOptions(direction, visibility)

fun NoriaContext.ScrollBar(scrollState: StateCell<ScrollState>, options: ScrollBarOptions) {
  node("ScrollBar")
}
