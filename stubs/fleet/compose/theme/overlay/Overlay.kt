// Stands in for the host's overlay host: a node under which overlays of that key would be shown.
package fleet.compose.theme.overlay

import noria.NoriaContext
import noria.node

fun NoriaContext.OverlayHost(key: Any, content: NoriaContext.() -> Unit) {
  node("OverlayHost", content = content)
}
