// Stands in for the host's cell helpers: a remembered cell is computed once per frame.
package fleet.compose.runtime

import androidx.compose.runtime.State
import noria.NoriaContext
import noria.ReadScope

fun <T> NoriaContext.rememberCell(block: (ReadScope) -> T): State<T> =
  block(this).let { v -> object : State<T> { override val value = v } }

@JvmName("rememberCellCx")
fun <T> rememberCell(cx: NoriaContext, block: (ReadScope) -> T): State<T> = cx.rememberCell(block)

fun <T> NoriaContext.CellConsumer(cell: State<T>, content: (State<T>) -> Unit) = content(cell)
