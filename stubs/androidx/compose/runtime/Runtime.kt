// Stands in for the host's compose runtime annotations, states and composition locals.
package androidx.compose.runtime

import noria.NoriaContext
import noria.currentContext
import noria.node

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.TYPE)
annotation class Composable

interface State<out T> {
  val value: T
}

interface MutableState<T> : State<T> {
  override var value: T
}

class CompositionLocal<T>(val default: () -> T) {
  infix fun provides(value: T) = ProvidedValue(this, value)
  val current: T get() = currentContext.getCurrent(this)
}

class ProvidedValue<T>(val local: CompositionLocal<T>, val value: T)

fun NoriaContext.CompositionLocalProvider(vararg values: ProvidedValue<*>, content: NoriaContext.() -> Unit) {
  node("") {
    values.forEach { uiNode.locals[it.local] = it.value }
    content()
  }
}

/**
 * Runs block on every call and ignores key, unlike Compose, which keeps the result across
 * recompositions.
 */
fun <T> NoriaContext.remember(key: Any?, block: () -> T): T = block()
