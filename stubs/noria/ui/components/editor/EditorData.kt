// Stand-in for the host's editor view data: what one editor view shows (text, lines, markup, widgets) and its meta keys.
package noria.ui.components.editor

import andel.editor.Editor
import andel.intervals.Intervals
import andel.lines.GutterWidget
import andel.lines.Interline
import andel.lines.LinesLayout
import andel.lines.Postline
import andel.lines.TextLinesLayout
import andel.text.Text
import androidx.compose.ui.unit.Dp
import fleet.frontend.ui.editor.EditorSettings
import fleet.util.openmap.BoundedOpenMap
import fleet.util.openmap.Key
import java.util.concurrent.atomic.AtomicLong
import noria.NoriaContext
import noria.StateCell
import noria.model.Theme
import noria.model.components.editor.MarkupData
import noria.ui.core.ScrollState
import noria.ui.text.TextSpec

typealias EditorMeta = BoundedOpenMap<EditorData, Any>

data class EditorData(
  val text: Text,
  val linesLayout: LinesLayout,
  val markup: Intervals<Long, MarkupData> = Intervals.empty(),
  val interlines: Intervals<Long, Interline> = Intervals.empty(),
  val gutterWidgets: Intervals<Long, GutterWidget> = Intervals.empty(),
  val postlines: Intervals<Long, Postline> = Intervals.empty(),
  val settings: EditorSettings = BoundedOpenMap.emptyBounded(),
  val meta: EditorMeta = BoundedOpenMap.emptyBounded(),
  val emptyStateRenderer: (NoriaContext.(EditorMeta) -> Unit)? = null,
)

class EditorModel

fun NoriaContext.editorData(editor: Editor, editorState: StateCell<Editor>, theme: Theme): EditorData =
  read(editorState).let { EditorData(it.text, TextLinesLayout(it.text)) }

fun simpleEditorModel(editorState: StateCell<Editor>): EditorModel = EditorModel()

data class InterlineHostKey(val id: Long)

private val hostIds = AtomicLong()

fun NoriaContext.createInterlineHostId(): Long = hostIds.incrementAndGet()

fun NoriaContext.editorTextSpec(): TextSpec = TextSpec()

object BlameGutterWidth : Key<Dp, EditorData>
object EditorHorizontalScrollState : Key<StateCell<ScrollState>, EditorData>
object EditorMinWidthKey : Key<Dp, EditorData>
object EditorVerticalScrollbarAreaWidth : Key<Int, EditorData>
object GutterWidgetsWidth : Key<Dp, EditorData>
object HiddenCaretsKey : Key<Boolean, EditorData>
object LineAreaWidth : Key<Dp, EditorData>
object PaintCurrentLine : Key<Boolean, EditorData>
