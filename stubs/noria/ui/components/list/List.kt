// Stands in for the host's list view: one node per item, built through the list model's item function.
package noria.ui.components.list

import androidx.compose.ui.Modifier
import kotlinx.collections.immutable.PersistentSet
import noria.NoriaContext
import noria.StateCell
import noria.model.components.ScrollKind
import noria.node

data class ListState(val anchor: Any?, val selection: PersistentSet<Any?>)

class ListViewState

class ListItem(val id: Any?, val value: Any?, val key: Any?, val c: (NoriaContext) -> Unit)

class ListItemOpts(private val focused: Boolean = false, private val cursor: Boolean = false) {
  fun isFocused() = focused
  fun isCursor() = cursor
}

sealed class ListViewLayoutStrategy {
  data class EagerHeightKeyApproximation(val enabled: Boolean) : ListViewLayoutStrategy()
}

class ListViewOptions(
  val a: Boolean, val b: Boolean, val overscroll: Overscroll = Overscroll.None,
  val layoutStrategy: ListViewLayoutStrategy? = null,
) {
  enum class Overscroll { None, Full }
}

class ListModel(val count: Int, val item: NoriaContext.(index: Int, opts: ListItemOpts) -> Unit)

fun NoriaContext.listModel(
  listItemsCount: Int, listState: StateCell<ListViewState>, listOptions: ListViewOptions,
  item: NoriaContext.(index: Int, opts: ListItemOpts) -> Unit,
) = ListModel(listItemsCount, item)

/** Scrolling is not shown on the text screen. */
fun ListModel.scrollTo(key: Any?, kind: ScrollKind, secondary: ScrollKind, animate: Boolean) {}

fun NoriaContext.listView(model: ListModel, modifier: Modifier = Modifier, stretchItems: Boolean = false) {
  node("List", modifier = modifier) {
    for (i in 0 until model.count) node("ListItem") { model.item(this, i, ListItemOpts()) }
  }
}
