// Stands in for the host's layout composables: each adds a node to the frame's tree; sizes are not computed.
package androidx.compose.foundation.layout

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import noria.NoriaContext
import noria.node

interface RowScope : NoriaContext {
  /**
   * Returns the modifier unchanged and ignores weight, unlike Compose, which gives the child a
   * share of the row's free space.
   */
  fun Modifier.weight(weight: Float, fill: Boolean = true): Modifier = this
}

interface ColumnScope : NoriaContext

interface BoxScope : NoriaContext {
  fun Modifier.matchParentSize(): Modifier = this
  fun Modifier.align(alignment: Alignment): Modifier = this
}

fun NoriaContext.Row(
  modifier: Modifier = Modifier, verticalAlignment: Alignment = Alignment.Top,
  propagateMinConstraints: Boolean = false, content: RowScope.() -> Unit,
) {
  node("Row", modifier = modifier) { content(this as RowScope) }
}

fun NoriaContext.Column(
  modifier: Modifier = Modifier, verticalArrangement: Any? = null, horizontalAlignment: Alignment? = null,
  reverseLayout: Boolean = false, content: ColumnScope.() -> Unit,
) {
  val n = node("Column", modifier = modifier) { content(this as ColumnScope) }
  if (reverseLayout) n.children.reverse()
}

fun NoriaContext.Box(
  modifier: Modifier = Modifier, contentAlignment: Alignment = Alignment.TopStart,
  propagateMinConstraints: Boolean = false, content: BoxScope.() -> Unit,
) {
  node("Box", modifier = modifier) { content(this as BoxScope) }
}

@JvmName("BoxCx")
fun Box(
  cx: NoriaContext, modifier: Modifier = Modifier, contentAlignment: Alignment = Alignment.TopStart,
  propagateMinConstraints: Boolean = false, content: (BoxScope) -> Unit,
) = cx.Box(modifier, contentAlignment, propagateMinConstraints, content)

fun NoriaContext.Spacer(modifier: Modifier = Modifier) {
  node("Spacer", modifier = modifier)
}

@JvmName("SpacerCx")
fun Spacer(cx: NoriaContext, modifier: Modifier) = cx.Spacer(modifier)

/**
 * These size and padding modifiers return the modifier unchanged, unlike Compose, where they
 * constrain or pad the layout.
 */
fun Modifier.fillMaxHeight(): Modifier = this
fun Modifier.fillMaxSize(): Modifier = this
fun Modifier.fillMaxWidth(fraction: Float = 1f): Modifier = this
fun Modifier.height(height: Dp): Modifier = this
fun Modifier.width(width: Dp): Modifier = this
fun Modifier.size(width: Dp, height: Dp): Modifier = this
fun Modifier.padding(start: Dp = Dp(0f), top: Dp = Dp(0f), end: Dp = Dp(0f), bottom: Dp = Dp(0f)): Modifier = this
fun Modifier.padding(horizontal: Dp = Dp(0f), vertical: Dp = Dp(0f)): Modifier = this
fun Modifier.physicalPadding(top: Int = 0, right: Int = 0): Modifier = this
