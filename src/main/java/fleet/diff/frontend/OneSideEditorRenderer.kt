/*
 * Provides a stateless renderer whose function type matches the editorRenderer parameter used
 * throughout the diff panes. It draws an editor with its gutter on the requested side inside a
 * scope. A null gutter extender is forwarded unchanged to editorWithGutterView.
 */
package fleet.diff.frontend

import androidx.compose.runtime.State
import fleet.frontend.ui.editor.GutterExtenderProvider
import fleet.frontend.ui.editor.GutterSide
import fleet.frontend.ui.editor.editorWithGutterView
import noria.NoriaContext
import noria.impl.Runtime
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel

internal object OneSideEditorRenderer : (NoriaContext, State<EditorData>, EditorModel, GutterSide, GutterExtenderProvider?) -> Unit {
  override fun invoke(cx: NoriaContext, data: State<EditorData>, model: EditorModel, side: GutterSide, extender: GutterExtenderProvider?): Unit {
    Runtime.enterScope(cx, 144)
    editorWithGutterView(cx, data, model, gutterSide = side, gutterExtenderProvider = extender)
    Runtime.exitScope(cx)
  }
}
