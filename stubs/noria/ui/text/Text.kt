// Stands in for the host's noria text: a Link is a clickable node labelled with its text.
package noria.ui.text

import noria.NoriaContext
import noria.node

/** How text is shaped; the text screen prints plain strings. */
class TextSpec

fun NoriaContext.Link(text: String, textSpec: TextSpec? = null, onClick: () -> Unit) {
  node("Link", text, onClick = onClick)
}
