// Stands in for the host's noria core: scroll state (kept, not applied), boundaries, focus (never focused).
package noria.ui.core

import androidx.compose.runtime.CompositionLocal
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fleet.util.AtomicRef
import noria.Cell
import noria.Node
import noria.NoriaContext
import noria.StateCell
import noria.currentContext
import noria.model.Propagate
import noria.node

data class ScrollState(
  val position: DpOffset = DpOffset(0.dp, 0.dp),
  val scrollSize: DpSize? = null,
  val contentSize: DpSize? = null,
) {
  companion object {
    fun empty() = ScrollState()
  }
}

enum class ScrollDirection { BOTH, VERTICAL }

fun boundary(block: NoriaContext.() -> Unit) = currentContext.block()

fun NoriaContext.focusState(): StateCell<Boolean> = Cell(false)

@JvmName("focusStateCx")
fun focusState(cx: NoriaContext): StateCell<Boolean> = cx.focusState()

val NoriaContext.focusNode: Node get() = uiNode

fun NoriaContext.scrollCore(
  direction: ScrollDirection, propagate: Propagate, scrollState: StateCell<ScrollState>,
  content: NoriaContext.() -> Unit,
) {
  node("Scroll", content = content)
}

val LocalScrollPreserverAnchor = CompositionLocal<AtomicRef<Any?>?> { null }
