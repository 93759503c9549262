/*
 * Gutter widget pairing an ApplyChunk with the theme icon shown for it.
 */
package fleet.diff.frontend

import andel.lines.GutterWidget

import noria.model.ThemeKey

data class RevertGutterWidget(val chunk: ApplyChunk, val icon: ThemeKey<String>) : GutterWidget
