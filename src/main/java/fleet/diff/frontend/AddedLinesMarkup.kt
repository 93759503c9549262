/*
 * Builds, finds and removes the markup that highlights added lines in the right editor of a
 * side-by-side diff. createAddedLinesMarkup makes a diff modal and a markup entity, links each to
 * the other, and gives them one shared id. Removal deletes the modal rather than the markup
 * itself, whether it starts from revert cleanup or from the Close button that
 * renderAddedLinePostline draws under closeable markup.
 */
package fleet.diff.frontend

import andel.intervals.Interval
import andel.intervals.Intervals

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.impl.lookupImpl

import fleet.common.document.EditorEntity
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.components.tinyGhostButtonStyle
import fleet.diff.SideBySideDiffFragment
import fleet.diff.rightEditRange
import fleet.diff.rightPaintRange
import fleet.frontend.LocalPluginScope
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.icons.IconKeys
import fleet.util.incrementAndGet
import fleet.util.openmap.BoundedOpenMap

import noria.NoriaContext
import noria.model.editorScheme
import noria.ui.components.editor.EditorData
import noria.ui.withModifier

/**
 * Returns the first markup of this editor whose intervals overlap from..to. The end is clamped, so
 * from=10, to=4 becomes a point query at 10. A null intervals value throws, and the lookup needs a
 * thread-bound DbContext.
 */
fun findAddedLineMarkupInTextRange(
  editor: EditorEntity,
  from: Long,
  to: Long
): AddedLinesMarkupEntity? =
  lookupImpl(DbContext.threadBound.impl, AddedLinesMarkupEntity::editor, editor, AddedLinesMarkupEntity::class)
    .firstOrNull { it.intervals!!.query(from, maxOf(from, to)).any() }

fun ChangeScope.createAddedLinesMarkup(
  diff: List<SideBySideDiffFragment>,
  rightEditor: EditorEntity,
  closeable: Boolean,
  revertible: Boolean,
)
  : DiffModalEntity {
  // This id is shared by the modal, the postline, the gutter widget and the transparent edit
  // interval, so they can be matched to one another.
  val id = incrementAndGet(EditorLayoutEntity.nextId)

  val modal = diffModal(rightEditor, id, closeable, revertible, null)

  val markup = new(AddedLinesMarkupEntity::class) {
    val rightRange = rightEditRange(diff, rightEditor.document.text)
    val paintRange = rightPaintRange(diff, rightEditor.document.text)

    this.document = rightEditor.document
    this.editor = rightEditor
    diffModalEntity = modal

    // The painter keeps a reference to the entity being built, so the Close button can reach it
    // later.
    val painter = AddedLinesMarkupPostline(this)

    // Only closeable markup gets a postline, so only closeable markup shows the Close button.
    postlines = if (closeable) {
      Intervals.fromSingle(id,
                           paintRange,
                           true,
                           true,
                           painter)
    }
    else Intervals.empty()

    // the painted highlight gets a fresh id, the transparent edit range tracks the modal's id
    intervals =
      Intervals.fromIntervals(listOf(Interval(incrementAndGet(EditorLayoutEntity.nextId),
                                              paintRange,
                                              true,
                                              true,
                                              editorScheme.diffAddedWithBorder),
                                     Interval(id,
                                              rightRange,
                                              false,
                                              false,
                                              editorScheme.transparent)))

    // The cleanup passed here removes this same markup through removeAddedLinesMarkup.
    val revertWidget = if (revertible) {
      inlineRevertWidget(Intervals.empty(),
                         0L,
                         rightEditor.document,
                         intervals as Intervals<Long, *>,
                         id,
                         rightEditor,
                         cleanup = { removeAddedLinesMarkup(this@new) })
    }
    else null

    // A revertible markup that is not closeable still builds the widget but never places it in the
    // gutter.
    gutterWidgets = if (closeable && revertWidget != null) {
      Intervals.fromSingle(
        id,
        paintRange,
        true,
        true,
        revertWidget
      )
    }
    else Intervals.empty()

    layer = -70

    debugName = "Added Lines Markup"
  }
  // This completes the two-way link that removeAddedLinesMarkup follows from the markup to its
  // modal.
  modal.markup = markup
  return modal
}

/**
 * Because of the exists check, a second call such as a repeated Close click does nothing.
 */
fun ChangeScope.removeAddedLinesMarkup(entity: AddedLinesMarkupEntity) {
  if (entity.exists()) {
    delete(entity.diffModalEntity)
  }
}

/**
 * Under closeable added lines: a Close button that removes their markup.
 */
@Composable
fun NoriaContext.renderAddedLinePostline(postlines: List<AddedLinesMarkupPostline>, meta: BoundedOpenMap<EditorData, Any>) {
  val pluginScope = LocalPluginScope.current
  // Only the first postline is used, and an empty list throws.
  val postline = postlines.first()
  withModifier(Modifier.tooltip("Close")) {
    Button(icon = IconKeys.close, style = tinyGhostButtonStyle()) {
      // The removal runs as an asynchronous change, not during rendering.
      pluginScope.changeAsync { removeAddedLinesMarkup(postline.parent) }
    }
  }
}
