// Stands in for the host's foundation modifiers and border: values the code reads back.
package androidx.compose.foundation

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class BorderStroke(val width: Dp, val color: Color)

fun Modifier.background(color: Color): Modifier = attach("background", color)
fun Modifier.background(brush: Brush): Modifier = attach("background", brush)
/**
 * Ignores source, unlike Compose, which reports hover to it.
 */
fun Modifier.hoverable(source: MutableInteractionSource): Modifier = this
