// Stand-in for the host's editors (fleet.frontend.editor): editor entities, their layout, carets and text edits.
package fleet.frontend.editor

import andel.editor.CaretPosition
import andel.editor.DocumentComponent
import andel.editor.MutableDocument
import andel.intervals.Interval
import andel.intervals.Intervals
import andel.lines.Interline
import andel.lines.TextLinesLayout
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne
import fleet.common.document.DocumentComponentEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import java.util.concurrent.atomic.AtomicLong
import noria.model.components.editor.RenderLineNumbers

interface EditorComponentEntity<T : DocumentComponent> : DocumentComponentEntity<T> {
  @CascadeDeleteBy
  var editor: EditorEntity
}

enum class EditorModalityPlace { Interline }

class EditorMarkup(val interlines: Intervals<Long, Interline>)

interface EditorLayoutEntity : Entity {
  @CascadeDeleteBy
  var editor: EditorEntity
  var interlines: Intervals<Long, Interline>
  var slices: List<LongRange>?
  var scrollCommand: Long?
  var modals: List<Entity>

  /** One line per text line (the view folds it to [slices]). */
  val linesCache: TextLinesLayout get() = TextLinesLayout(editor.document.text)
  val editorMarkup: EditorMarkup get() = EditorMarkup(interlines)

  fun registerModalEntity(entity: Entity, place: EditorModalityPlace) {
    modals = modals + entity
  }

  fun addInterlines(items: List<Interval<Long, Interline>>) {
    interlines = interlines.addIntervals(items)
  }

  fun removeInterline(id: Long) {
    interlines = interlines.removeByIds(listOf(id))
  }

  companion object {
    val nextId = AtomicLong()
  }
}

interface EditorTabRelationEntity : Entity {
  @CascadeDeleteBy
  var editorLayout: EditorLayoutEntity
  @CascadeDeleteBy
  var ownerEntity: Entity
}

class RenderingSettingsKey<T>(val name: String)

object EditorRenderingSettingsKeys {
  val lineNumbers = RenderingSettingsKey<RenderLineNumbers>("lineNumbers")
  val showBreakpoints = RenderingSettingsKey<Boolean>("showBreakpoints")
  val showFileTemplatesSuggestion = RenderingSettingsKey<Boolean>("showFileTemplatesSuggestion")
  val showChooseLanguageSuggestion = RenderingSettingsKey<Boolean>("showChooseLanguageSuggestion")
  val showLineStatus = RenderingSettingsKey<Boolean>("showLineStatus")
}

val EditorEntity.layout: EditorLayoutEntity? get() = lookupOne(EditorLayoutEntity::editor, this)

class Caret(val position: CaretPosition) {
  val offset: Long get() = position.offset
}

class MultiCaret(val primaryCaret: Caret)

val EditorEntity.multiCaret: MultiCaret get() = MultiCaret(Caret(carets.firstOrNull() ?: CaretPosition(0)))

fun EditorEntity.navigate(offset: Long) {
  carets = listOf(CaretPosition(offset))
  layout?.scrollCommand = offset
}

fun ChangeScope.createEditor(document: DocumentEntity, carets: List<CaretPosition>, inlays: Intervals<Long, andel.lines.Inlay> = Intervals.empty()): EditorEntity {
  val editor = new(EditorEntity::class) {
    this.document = document
    this.carets = carets.ifEmpty { listOf(CaretPosition(0)) }
  }
  new(EditorLayoutEntity::class) {
    this.editor = editor
    interlines = Intervals.empty()
    scrollCommand = editor.carets.first().offset
    modals = emptyList()
  }
  return editor
}

fun EditorLayoutEntity.setSlices(slices: List<LongRange>) {
  this.slices = slices
}

class EditScope(val document: MutableDocument)

/**
 * Runs [body] on a mutable copy of the document, then stores the new text, hands the edit to every component of the
 * document (markup moves its intervals) and moves the interlines of the document's editors.
 */
fun EditorEntity.edit(changeScope: ChangeScope, body: EditScope.() -> Unit) {
  val doc = document
  val before = doc.text
  val mutable = MutableDocument(before)
  EditScope(mutable).body()
  val op = mutable.operation
  val after = mutable.text
  if (after == before) return
  doc.text = after
  lookup(DocumentComponentEntity<*>::document, doc).toList().forEach { it.asComponent(changeScope).edit(before, after, op) }
  lookup(EditorEntity::document, doc).toList().forEach { e -> e.layout?.let { it.interlines = it.interlines.edit(op) } }
}
