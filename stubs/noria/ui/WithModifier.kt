// Stands in for the host's noria withModifier: runs content under a transparent node that carries the modifier.
package noria.ui

import androidx.compose.ui.Modifier
import noria.NoriaContext
import noria.currentContext
import noria.node

fun NoriaContext.withModifier(modifier: Modifier, content: NoriaContext.() -> Unit) {
  node("", modifier = modifier, content = content)
}

@JvmName("withModifierCx")
fun withModifier(cx: NoriaContext, modifier: Modifier, content: NoriaContext.() -> Unit) = cx.withModifier(modifier, content)

fun withModifier(modifier: Modifier, content: NoriaContext.() -> Unit) = currentContext.withModifier(modifier, content)
