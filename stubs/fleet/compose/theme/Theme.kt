// Stands in for the host's theme and effects: one plain theme, effects launched on the screen's scope.
package fleet.compose.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import noria.NoriaContext
import noria.ReadScope
import noria.currentContext
import noria.launchEffect
import noria.model.Theme

val theme: Theme = Theme()

fun getTheme(scope: ReadScope): Theme = theme

val density = Density

enum class Edge { Bottom }

fun Modifier.surface(border: BorderStroke, edges: Set<Edge>): Modifier = this

fun Modifier.testData(key: Any?, value: Any?): Modifier = attach("testData", key to value)

/** Launched once per place in the tree; launched again (the old one cancelled) when the key changes. */
fun NoriaContext.LaunchedBackgroundEffect(key: Any?, block: suspend CoroutineScope.() -> Unit) = launchEffect(key, block)

fun launchOnce(block: suspend CoroutineScope.() -> Unit) = currentContext.launchEffect(Unit, block)
