/*
 * Describes a non-focusable block drawn between lines of a diff. It carries a height, a line
 * binding, a color key and an optional gutter widget.
 */
package fleet.diff.frontend

import andel.lines.GutterWidget
import andel.lines.Interline
import andel.lines.LineBasedHeight

import noria.model.components.editor.TextAttributesKey

class DiffFragmentInterline(override val height: LineBasedHeight,
                            override val binding: Interline.Binding,
                            val color: TextAttributesKey,
                            override val gutterWidget: GutterWidget? = null) : Interline {
  override val focusable: Boolean = false
  override val propagateEvents: Boolean = true
}
