// Stands in for the host's split view: a node with its first and second slots.
package noria.ui.components.split

import noria.Node
import noria.NoriaContext
import noria.StateCell
import noria.node

enum class SplitDirection { HORIZONTAL }

sealed class SplitState {
  data class Ratio(val ratio: Float) : SplitState()
}

class SplitModel(val state: StateCell<SplitState>?)

class SplitContext(private val cx: NoriaContext) {
  fun first(content: (NoriaContext) -> Unit): Node = cx.node("First", content = content)
  fun second(content: (NoriaContext) -> Unit): Node = cx.node("Second", content = content)
}

fun splitView(cx: NoriaContext, direction: SplitDirection, state: StateCell<SplitState>?, content: (SplitContext, SplitModel) -> Unit) {
  cx.node("Split") { content(SplitContext(this), SplitModel(state)) }
}
