/*
 * Stateless renderer for theirs-side postlines: it drops the Long key from each pair and passes
 * the postlines, in order, with editor metadata to renderTheirsPostline.
 */
package fleet.diff.frontend

import fleet.util.openmap.BoundedOpenMap

import noria.NoriaContext
import noria.ui.components.editor.EditorData

internal object TheirsPostlineRenderer : (NoriaContext, List<Pair<Long, TheirsPostline>>, BoundedOpenMap<EditorData, Any>) -> Unit {

  override fun invoke(context: NoriaContext, postlines: List<Pair<Long, TheirsPostline>>, meta: BoundedOpenMap<EditorData, Any>) {
    context.renderTheirsPostline(postlines.map { (_, postline) -> postline }, meta)
  }
}
