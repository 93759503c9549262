// Stands in for the host's hover tracking; the text screen has no pointer, so nothing is hovered.
package androidx.compose.foundation.interaction

import androidx.compose.runtime.State
import noria.NoriaContext

class MutableInteractionSource

fun noriaCollectIsHoveredAsState(source: MutableInteractionSource, cx: NoriaContext): State<Boolean> =
  object : State<Boolean> { override val value = false }
