// Stands in for the host's noria UI runtime: contexts, state cells and a text screen (a tree of nodes).
package noria

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.CompositionLocal
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputChange
import fleet.compose.foundation.FocusDataContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.ActionContext
import noria.model.DataKey
import noria.model.Trigger
import noria.model.performAction
import noria.ui.events.HandlerScope

interface ClosureContext

interface ReadScope {
  fun <T> read(cell: StateCell<T>): T = with(cell) { this@ReadScope.read() }
}

interface StateCell<T> {
  fun ReadScope.read(): T
  fun update(f: (T) -> T)
}

interface NoriaContext : ClosureContext, ReadScope {
  val uiNode: Node
  val actionContext: ActionContext get() = uiNode.actionContext
  fun <T> getCurrent(local: CompositionLocal<T>): T = uiNode.local(local)
}

/** A plain cell holding a value. */
class Cell<T>(var value: T) : StateCell<T> {
  override fun ReadScope.read(): T = value
  override fun update(f: (T) -> T) { value = f(value) }
}

/** Holds what LaunchedBackgroundEffect/launchOnce/actions run on and what every ActionContext sees. */
class Screen(val scope: CoroutineScope) {
  val data = mutableMapOf<DataKey<*>, Any?>()
  val actions = mutableListOf<Action>()
  var root: Node = Node("Screen", "", null, this)
  internal val effects = mutableMapOf<String, Pair<Any?, Job>>()

  fun render(block: NoriaContext.() -> Unit): Node {
    root = Node("Screen", "", null, this)
    Cx(root).run(block)
    return root
  }

  internal fun effect(node: Node, key: Any?, block: suspend CoroutineScope.() -> Unit) {
    val id = node.path() + "#" + block.javaClass.name + "#" + node.effectCount++ // by call site, as a compiler plug-in would key it
    val old = effects[id]
    if (old != null && old.first == key) return
    old?.second?.cancel()
    effects[id] = key to scope.launch(block = block)
  }
}

class Node(val kind: String, var label: String, val parent: Node?, val screen: Screen) {
  val children = mutableListOf<Node>()
  var modifier: Modifier = Modifier
  var onClick: (() -> Unit)? = null
  val actions = mutableListOf<Action>()
  val attrs = mutableMapOf<String, Any?>()
  val locals = mutableMapOf<CompositionLocal<*>, Any?>()
  internal var effectCount = 0
  val actionContext: ActionContext get() = ActionContext(this)

  fun path(): String = if (parent == null) "" else parent.path() + "/" + parent.children.indexOf(this)

  @Suppress("UNCHECKED_CAST")
  fun <T> local(l: CompositionLocal<T>): T {
    var n: Node? = this
    while (n != null) { if (l in n.locals) return n.locals[l] as T; n = n.parent }
    return l.default()
  }

  /** Focus data put by `Modifier.focusData` here and above; the nearest wins. */
  fun focusData(): Map<DataKey<*>, Any?> {
    val m = mutableMapOf<DataKey<*>, Any?>()
    val ctx = FocusDataContext { k, v -> m.putIfAbsent(k, v) }
    var n: Node? = this
    while (n != null) { n.modifier["focusData"].forEach { @Suppress("UNCHECKED_CAST") (it as (FocusDataContext) -> Unit)(ctx) }; n = n.parent }
    return m
  }

  fun print(): String = buildString { printTo(this, 0) }

  private fun printTo(sb: StringBuilder, depth: Int) {
    var d = depth
    if (kind.isNotEmpty()) {
      sb.append("  ".repeat(depth)).append(kind)
      if (label.isNotEmpty()) sb.append(" \"").append(label).append('"')
      if (actions.isNotEmpty()) sb.append(" actions=").append(actions.map { it.id.id })
      sb.append('\n')
      d++
    }
    children.forEach { it.printTo(sb, d) }
  }

  fun walk(): Sequence<Node> = sequence { yield(this@Node); children.forEach { yieldAll(it.walk()) } }
  fun find(label: String): Node? = walk().firstOrNull { it.label == label } ?: walk().firstOrNull { label in it.label }
  fun findAll(kind: String): List<Node> = walk().filter { it.kind == kind }.toList()
  fun click() = (onClick ?: error("$kind \"$label\" is not clickable")).invoke()
  fun perform(trigger: Trigger): Boolean = actionContext.performAction(trigger)
  override fun toString() = "$kind \"$label\""
}

internal class Cx(override val uiNode: Node) : RowScope, ColumnScope, BoxScope, HandlerScope {
  fun run(block: NoriaContext.() -> Unit) {
    val prev = current.get()
    current.set(this)
    try { block() } finally { current.set(prev) }
  }
}

private val current = ThreadLocal<Cx?>()

/** The context of the frame being rendered on this thread (as a compiler plug-in would pass it). */
val currentContext: NoriaContext get() = current.get() ?: error("no frame is being rendered")

/** Adds a node under the receiver's node; runs [content] in a context bound to the new node. */
fun NoriaContext.node(
  kind: String, label: String = "", modifier: Modifier = Modifier, onClick: (() -> Unit)? = null,
  content: (NoriaContext.() -> Unit)? = null,
): Node {
  val n = Node(kind, label, uiNode, uiNode.screen)
  uiNode.children.add(n)
  n.modifier = modifier
  n.onClick = onClick
  n.actions.addAll(modifier["actions"].flatMap { @Suppress("UNCHECKED_CAST") (it as List<Action>) })
  if (content != null) Cx(n).run(content)
  return n
}

internal fun NoriaContext.launchEffect(key: Any?, block: suspend CoroutineScope.() -> Unit) =
  uiNode.screen.effect(uiNode, key, block)

internal val handlerScope: HandlerScope get() = object : HandlerScope {}
internal fun clickHandler(f: (HandlerScope, PointerInputChange) -> Unit): () -> Unit = { f(handlerScope, PointerInputChange()) }

// State lives for one frame (DESIGN decision 3).
fun <T> NoriaContext.state(init: () -> T): StateCell<T> = Cell(init())

fun <T> NoriaContext.state(get: () -> T, update: ((T) -> T) -> Unit): StateCell<T> = object : StateCell<T> {
  override fun ReadScope.read(): T = get()
  override fun update(f: (T) -> T) = update.invoke(f)
}

fun <T> NoriaContext.memo(block: NoriaContext.() -> T): T = block()
fun <T> NoriaContext.remember(block: () -> T): T = block()
fun <T> NoriaContext.scope(key: Any?, block: NoriaContext.() -> T): T = block()
fun <T> set(cell: StateCell<T>, value: T) = cell.update { value }

private object NonReactive : ReadScope
fun <T> readNonReactive(cell: StateCell<T>): T = NonReactive.read(cell)
fun ReadScope.isReadOnly(): Boolean = false
