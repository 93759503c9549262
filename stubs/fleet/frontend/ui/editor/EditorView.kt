// Stand-in for the host's editor view: editor data built from the db, and editorWithGutterView, which records each
// visible line (text, top, height), markup ranges by key name, and the registered interline, postline and
// gutter-widget renderers' nodes on the UI stand-in's screen.
package fleet.frontend.ui.editor

import andel.intervals.Intervals
import andel.intervals.plus
import andel.lines.GutterWidget
import andel.lines.Interline
import andel.lines.Postline
import noria.model.components.editor.MarkupData
import andel.lines.LineBasedHeight
import andel.lines.LinesLayout
import andel.lines.slice
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.lookup
import fleet.api.FileAddress
import fleet.common.document.DocumentComponentEntity
import fleet.common.document.EditorEntity
import fleet.compose.foundation.focusData
import fleet.frontend.Host
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.document.DocumentMarkupEntity
import fleet.frontend.editor.EditorComponentEntity
import fleet.frontend.editor.RenderingSettingsKey
import fleet.frontend.editor.layout
import fleet.kernel.plugins.PluginScope
import fleet.util.openmap.BoundedOpenMap
import fleet.util.openmap.Key
import noria.NoriaContext
import noria.model.Theme
import noria.node
import noria.state
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorMeta
import noria.ui.components.editor.EditorHorizontalScrollState
import noria.ui.components.editor.EditorMinWidthKey
import noria.ui.components.editor.EditorModel
import noria.ui.core.ScrollState

typealias EditorSettings = BoundedOpenMap<EditorSettingsKey<*>, Any>

data class EditorSettingsKey<T>(val key: RenderingSettingsKey<T>) : Key<T, EditorSettingsKey<*>>

fun <T> RenderingSettingsKey<T>.toEditorSettingsKey() = EditorSettingsKey(this)

object EditorEntityKey : Key<EditorEntity, EditorData>

enum class GutterSide { Left, Right }

interface GutterExtenderProvider

fun dbEditorSettings(fileAddress: FileAddress?, mediaType: String?): EditorSettings = BoundedOpenMap.emptyBounded()

/** The editor's text, lines (folded to its slices) and the markup of its document's markup entities. */
fun editorData(editor: EditorEntity, theme: Theme, settings: EditorSettings): EditorData {
  val text = editor.document.text
  val layout = editor.layout
  val markups = lookup(DocumentComponentEntity<*>::document, editor.document).filterIsInstance<DocumentMarkupEntity>()
    .filter { (it as? EditorComponentEntity<*>)?.editor?.let { e -> e == editor } ?: true }.sortedBy { it.layer }
  val lines: LinesLayout = layout?.linesCache?.let { l -> layout.slices?.let { l.slice(it, LineBasedHeight.ONE_LINE, false, false) } ?: l }
    ?: andel.lines.TextLinesLayout(text)
  return EditorData(
    text, lines,
    markups.union<MarkupData>(Intervals.empty()) { it.intervals },
    markups.union(layout?.interlines ?: Intervals.empty()) { it.interlines },
    markups.union<GutterWidget>(Intervals.empty()) { it.gutterWidgets },
    markups.union<Postline>(Intervals.empty()) { it.postlines },
    settings,
    BoundedOpenMap.emptyBounded<EditorData, Any>().assoc(EditorEntityKey, editor),
  )
}

private fun <T> List<DocumentMarkupEntity>.union(seed: Intervals<Long, T>, get: (DocumentMarkupEntity) -> Intervals<Long, T>?) =
  fold(seed) { a, m -> get(m)?.let { a + it } ?: a }

fun EditorEntity.editorModel(pluginScope: PluginScope, flag: Boolean): EditorModel = EditorModel()

fun NoriaContext.editorWithGutterView(
  data: State<EditorData>, model: EditorModel, gutterSide: GutterSide = GutterSide.Left,
  gutterExtenderProvider: GutterExtenderProvider? = null,
) {
  val d = data.value
  var meta = d.meta
  if (meta[EditorHorizontalScrollState] == null) meta = meta.assoc(EditorHorizontalScrollState, state { ScrollState.empty() })
  if (meta[EditorMinWidthKey] == null) meta = meta.assoc(EditorMinWidthKey, 0.dp)
  val editor = d.meta[EditorEntityKey]
  val mod = if (editor == null) Modifier else Modifier.focusData { it.put(FleetDataKeys.editor, editor) }
  node("editor", "gutter ${gutterSide.name}", mod) {
    val empty = d.emptyStateRenderer
    if (d.text.charsCount() == 0L && empty != null) return@node empty(meta)
    val end = d.text.charsCount()
    val chars = d.text.charSequence()
    for (line in d.linesLayout.lines(0)) {
      // an interval belongs to the line it starts in
      fun <T> starting(iv: Intervals<Long, T>) =
        iv.query(line.from, line.to).filter { it.from >= line.from && (it.from < line.to || line.to >= end) }
      val interlines = starting(d.interlines)
      interlines.filter { it.data.binding == Interline.Binding.AboveLine }.forEach { interline(it.data, it.from, meta) }
      val text = chars.subSequence(line.from.toInt(), minOf(line.to, end).toInt()).trimEnd('\n', '\r').toString()
      node("line", text) {
        uiNode.attrs["top"] = line.lineTop
        uiNode.attrs["height"] = line.lineHeight
        starting(d.markup).forEach { node("markup", "${it.data} ${it.from}-${it.to}") }
        starting(d.gutterWidgets).forEach { w -> gutter(w.data, w.from, meta) }
      }
      starting(d.postlines).groupBy { it.data::class }.forEach { (k, ps) ->
        node("postline") { Host.postlineRenderers[k]?.invoke(this, ps.map { it.from to it.data }, meta) }
      }
      interlines.filter { it.data.binding == Interline.Binding.BelowLine }.forEach { interline(it.data, it.from, meta) }
    }
  }
}

private fun NoriaContext.interline(data: Interline, offset: Long, meta: EditorMeta) {
  val r = Host.interlineRenderers[data::class]
  if (r == null) node("spacer", "height ${data.height}") { data.gutterWidget?.let { w -> gutter(w, offset, meta) } }
  else node("interline") { r(this, data, meta) }
}

private fun NoriaContext.gutter(w: GutterWidget, offset: Long, meta: EditorMeta) =
  node("gutter") { Host.gutterWidgetRenderers[w::class]?.invoke(this, w, offset, meta) }

@JvmName("editorWithGutterViewCx")
fun editorWithGutterView(
  cx: NoriaContext, data: State<EditorData>, model: EditorModel, gutterSide: GutterSide = GutterSide.Left,
  gutterExtenderProvider: GutterExtenderProvider? = null,
) = cx.editorWithGutterView(data, model, gutterSide, gutterExtenderProvider)
