package fleet.diff.frontend

import andel.intervals.Intervals
import andel.lines.GutterWidget
import andel.lines.Interline
import andel.text.LineEnding
import andel.text.Text

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity

import fleet.api.FileAddress
import fleet.api.name
import fleet.common.document.EditorEntity
import fleet.common.document.createScratch
import fleet.common.document.documentFileEntity
import fleet.common.document.guessOriginalLineEnding
import fleet.common.document.mediaType
import fleet.compose.foundation.FocusDataContext
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.editor.createEditor
import fleet.frontend.ui.editor.EditorEntityKey
import fleet.frontend.ui.editor.GutterExtenderProvider
import fleet.frontend.ui.editor.GutterSide
import fleet.frontend.ui.editor.dbEditorSettings
import fleet.frontend.ui.editor.editorData
import fleet.frontend.ui.editor.editorModel
import fleet.kernel.cascadeDelete
import fleet.kernel.plugins.PluginScope
import fleet.util.openmap.Key

import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.model.Action
import noria.model.Theme
import noria.model.components.editor.MarkupData
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.InterlineHostKey
import noria.ui.components.editor.PaintCurrentLine
import noria.ui.core.ScrollState

/**
 * One side of a diff view: the editor's data and model, and the line ending of its text.
 */
data class DiffSideEditor(
  val data: EditorData,
  val model: EditorModel,
  val lineEnding: LineEnding?,
  val contextActions: List<Action> = emptyList(),
  val gutterExtender: GutterExtenderProvider? = null,
)

/**
 * Pairs a side's editor with the reader of that side of the diff.
 */
data class DiffSideEditorWithReader(val editor: DiffSideEditor, val reader: DiffFragmentReader)

/**
 * Diff markup computed for one side, merged into its editor data.
 */
data class DiffSideEditorMarkup(
  val markup: Intervals<Long, MarkupData> = Intervals.empty(),
  val interlines: Intervals<Long, Interline> = Intervals.empty(),
  val gutterWidgets: Intervals<Long, GutterWidget> = Intervals.empty(),
)

/**
 * The data of the other sides of a diff, followed by the side's own.
 */
object DiffSideEditorsDataKey : Key<List<EditorData>, EditorData>

/**
 * Publishes the side's editor to the actions of its focus.
 */
internal fun diffSideEditorViewFocus(editor: EditorEntity): (FocusDataContext) -> Unit = { it.put(FleetDataKeys.editor, editor) }

/**
 * A side editor over the editor of [editorDiffEntity], with its entity in the meta.
 */
@Composable
internal fun NoriaContext.editorForDiff(
  pluginScope: PluginScope,
  editorDiffEntity: DiffEditorEntity,
  theme: Theme,
  lineSeparator: LineEnding? = null,
): DiffSideEditor {
  val editor = editorDiffEntity.editor
  val document = editor.document
  // Settings are looked up by file address and media type; the address is null for a document with
  // no file entity.
  val data = editorData(editor, theme, dbEditorSettings(document.documentFileEntity?.fileAddress, document.mediaType))
  // The meta gets the editor entity under EditorEntityKey, so code holding only the data can reach
  // it. An explicit line separator wins over one guessed from the text.
  return DiffSideEditor(
    data.copy(meta = data.meta.assoc(EditorEntityKey, editor)),
    editor.editorModel(pluginScope, true),
    lineSeparator ?: guessOriginalLineEnding(document.text.charSequence().toString()),
  )
}

fun ChangeScope.createDiffEditorEntity(owner: Entity, id: String, editor: EditorEntity): DiffEditorEntity =
  new(DiffEditorEntity::class) {
    this.owner = owner
    this.id = id
    document = editor.document
    this.editor = editor
  }

/**
 * A read-only document holding [content], named after the file, and an editor on it; both go away
 * with [owner].
 */
fun ChangeScope.createDiffEditorEntity(pluginScope: PluginScope, owner: Entity, id: String, fileAddress: FileAddress, content: Text): DiffEditorEntity {
  val scratch = createScratch(content.charSequence().toString(), fileAddress.name, false, null)
  // Ties the scratch to owner, so it is deleted along with it.
  cascadeDelete(scratch, owner)
  return createDiffEditorEntity(owner, id, createEditor(scratch.document, emptyList()))
}

/**
 * The cell of a side's editor data: the side's data, painting the current line while focused.
 */
internal class DiffSideEditorDataCell(
  private val editor: DiffSideEditor,
  private val scrollState: StateCell<ScrollState>,
  private val paintCurrentLine: Boolean,
  private val interlineHostKey: InterlineHostKey?,
  private val leftPadding: Dp?,
  private val rightPadding: Dp?,
) : (ReadScope) -> EditorData {
  /**
   * Only PaintCurrentLine is set; the rest of the side's data passes through unchanged.
   */
  override fun invoke(scope: ReadScope): EditorData =
    editor.data.copy(meta = editor.data.meta.assoc(PaintCurrentLine, paintCurrentLine))
}

/**
 * Draws a side's editor with the diff view's renderer.
 */
internal class DiffSideEditorRenderer(
  private val editorDataCell: State<EditorData>,
  private val editorRenderer: (NoriaContext, State<EditorData>, EditorModel, GutterSide, GutterExtenderProvider?) -> Unit,
  private val editor: DiffSideEditor,
  private val gutterSide: GutterSide,
  private val scrollState: StateCell<ScrollState>,
) : (BoxScope) -> Unit {
  override fun invoke(box: BoxScope) {
    // The box passed in must also be a NoriaContext, since the renderer takes one.
    editorRenderer(box as NoriaContext, editorDataCell, editor.model, gutterSide, editor.gutterExtender)
  }
}
