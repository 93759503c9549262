// Stands in for the host's noria model: theme keys, editor scheme, and actions that the text screen can perform.
package noria.model

import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import noria.Node
import noria.model.components.editor.TextAttributesKey

class ThemeKey<T>(val name: String, val default: T) {
  override fun toString() = name
}

/** Every key reads its default: a colour named after the key, an icon's name. */
open class Theme {
  operator fun <T> get(key: ThemeKey<T>): T = key.default
}

fun colorKey(name: String) = ThemeKey(name, Color(name))

object EditorScheme {
  val transparent = TextAttributesKey("transparent")
  val text = TextAttributesKey("text")
  val diffAdded = TextAttributesKey("diffAdded")
  val diffDeleted = TextAttributesKey("diffDeleted")
  val diffModified = TextAttributesKey("diffModified")
  val diffAddedWord = TextAttributesKey("diffAddedWord")
  val diffDeletedWord = TextAttributesKey("diffDeletedWord")
  val diffModifiedWord = TextAttributesKey("diffModifiedWord")
  val diffAddedEmpty = TextAttributesKey("diffAddedEmpty")
  val diffDeletedEmpty = TextAttributesKey("diffDeletedEmpty")
  val diffAddedWithBorder = TextAttributesKey("diffAddedWithBorder")
  val diffDeletedWithBorder = TextAttributesKey("diffDeletedWithBorder")
  val diffModifiedWithBorder = TextAttributesKey("diffModifiedWithBorder")
}

val editorScheme = EditorScheme

enum class Propagate { CONTINUE }

interface Trigger
enum class CommonTrigger : Trigger { Open, Toggle, Confirm, AlternativeConfirm }
data class ActionId(val id: String) : Trigger

class DataKey<T>(val name: String) {
  override fun toString() = name
}

data class ActionPresentation(val name: String)

class Action(
  val id: ActionId,
  val requirements: Set<DataKey<*>>,
  val presentation: ActionPresentation,
  val triggers: Set<Trigger> = emptySet(),
  val perform: (ActionContext) -> Unit,
)

/** Where an action is performed: a node of the screen; data comes from focusData above it, then the screen. */
class ActionContext(val node: Node) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: DataKey<T>): T? = (node.focusData()[key] ?: node.screen.data[key]) as T?
  val coroutineScope: CoroutineScope get() = node.screen.scope
}

/** Performs the nearest action (this node, then its ancestors, then the screen's) with that trigger or id. */
fun ActionContext.performAction(trigger: Trigger): Boolean {
  val a = generateSequence(node) { it.parent }.flatMap { it.actions }.plus(node.screen.actions)
    .firstOrNull { it.id == trigger || trigger in it.triggers } ?: return false
  a.perform(this)
  return true
}

fun performAction(context: ActionContext, id: ActionId): Boolean = context.performAction(id)

class PerformScope(val actionContext: ActionContext) {
  val coroutineScope: CoroutineScope get() = actionContext.coroutineScope
}

class PresenterScope {
  var title: String? = null
  var perform: ((PerformScope) -> Unit)? = null
  fun setName(name: String) { title = name }
  fun callback(block: (PerformScope) -> Unit) { perform = block }
}

class Presenter(val present: (PresenterScope) -> Unit)

class ActionBuilder {
  val triggers = mutableSetOf<Trigger>()
  val requirements = mutableSetOf<DataKey<*>>()
  internal var context: ActionContext? = null

  inner class Requirement<T>(val key: DataKey<T>) {
    val value: T get() = context!![key] ?: error("action requirement $key is missing")
  }

  fun shortcut(trigger: Trigger) { triggers += trigger }
  fun <T> required(key: DataKey<T>): Requirement<T> = Requirement(key).also { requirements += key }
  fun callback(block: PerformScope.() -> Unit) = Presenter { it.callback(block) }
  fun dynamic(block: (PresenterScope) -> Unit) = Presenter(block)
}

fun buildAction(id: ActionId, name: String, block: ActionBuilder.() -> Presenter): Action {
  val builder = ActionBuilder()
  val presenter = builder.block()
  return Action(id, builder.requirements, ActionPresentation(name), builder.triggers) { ctx ->
    builder.context = ctx
    PresenterScope().also(presenter.present).perform?.invoke(PerformScope(ctx))
  }
}
