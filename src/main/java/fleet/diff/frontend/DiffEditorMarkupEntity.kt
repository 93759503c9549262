/*
 * Keeps one side's diff markup as a database entity tied to a document, and merges such markup
 * into a DiffSideEditor. emptyMarkup creates the entity with blank markup inside a change scope,
 * and applyMarkup layers markup onto an editor's existing data.
 */
package fleet.diff.frontend

import andel.intervals.plus

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.LegacyEntity

import fleet.common.document.DocumentEntity

/**
 * The diff markup of one side's document; it goes away with the document.
 */
interface DiffSideEditorMarkupEntity : LegacyEntity {
  @CascadeDeleteBy
  var document: DocumentEntity
  var markup: DiffSideEditorMarkup
}

/**
 * Returns a new editor instead of changing this one. Each of the three collections is combined
 * with +, so existing entries stay alongside the added ones.
 */
internal fun DiffSideEditor.applyMarkup(markup: DiffSideEditorMarkup): DiffSideEditor {
  return copy(
    data = data.copy(
      markup = data.markup + markup.markup,
      interlines = data.interlines + markup.interlines,
      gutterWidgets = data.gutterWidgets + markup.gutterWidgets,
    )
  )
}

/**
 * Writes a new entity, so it can run only inside a ChangeScope.
 */
internal fun ChangeScope.emptyMarkup(document: DocumentEntity): DiffSideEditorMarkupEntity {
  return new(DiffSideEditorMarkupEntity::class) {
    this.document = document
    markup = DiffSideEditorMarkup()
  }
}
