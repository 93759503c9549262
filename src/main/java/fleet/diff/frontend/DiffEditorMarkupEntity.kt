package fleet.diff.frontend

import andel.intervals.plus

import com.jetbrains.rhizomedb.ChangeScope

import fleet.common.document.DocumentEntity

/**
 * Returns a new editor whose markup, interlines and gutter widgets are the existing ones merged
 * with those in the argument; the receiver is left unchanged.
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
 * Creates the markup entity for a document with an empty markup set.
 */
internal fun ChangeScope.emptyMarkup(document: DocumentEntity): DiffSideEditorMarkupEntity {
  return new(DiffSideEditorMarkupEntity::class) {
    this.document = document
    markup = DiffSideEditorMarkup()
  }
}
