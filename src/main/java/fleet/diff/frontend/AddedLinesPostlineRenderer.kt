/*
 * Stateless function object that renders added-line postlines: it strips the Long key from each
 * pair and passes the postlines, in their original order, with editor metadata to
 * renderAddedLinePostline.
 */
package fleet.diff.frontend

import fleet.util.openmap.BoundedOpenMap

import noria.NoriaContext
import noria.ui.components.editor.EditorData

internal object AddedLinesPostlineRenderer : (NoriaContext, List<Pair<Long, AddedLinesMarkupPostline>>, BoundedOpenMap<EditorData, Any>) -> Unit {

  override fun invoke(context: NoriaContext, postlines: List<Pair<Long, AddedLinesMarkupPostline>>, meta: BoundedOpenMap<EditorData, Any>) {
    // The line offsets are dropped; only the postlines are rendered.
    context.renderAddedLinePostline(postlines.map { (_, postline) -> postline }, meta)
  }
}
