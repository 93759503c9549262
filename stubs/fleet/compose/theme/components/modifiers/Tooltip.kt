// Stands in for the host's tooltip modifier: the tooltip text is kept on the modifier.
package fleet.compose.theme.components.modifiers

import androidx.compose.ui.Modifier

fun Modifier.tooltip(text: String): Modifier = attach("tooltip", text)
