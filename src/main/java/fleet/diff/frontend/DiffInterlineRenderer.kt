/*
 * Stateless function object that renders one diff interline by handing it, with the editor
 * metadata, straight to renderDiffInterline on the given context.
 */
package fleet.diff.frontend

import fleet.util.openmap.BoundedOpenMap

import noria.NoriaContext
import noria.ui.components.editor.EditorData

internal object DiffInterlineRenderer : (NoriaContext, DiffInterline, BoundedOpenMap<EditorData, Any>) -> Unit {
  override fun invoke(context: NoriaContext, interline: DiffInterline, meta: BoundedOpenMap<EditorData, Any>) {
    context.renderDiffInterline(interline, meta)
  }
}
