package fleet.diff.frontend

import andel.editor.DocumentComponent
import andel.editor.DocumentComponentKey

import fleet.diff.InlineDiff
import fleet.frontend.document.DocumentMarkupEntity
import fleet.frontend.editor.EditorComponentEntity

/**
 * Markup painting an inline diff in one editor.
 */
interface InlineDiffMarkupEntity : DocumentMarkupEntity, EditorComponentEntity<DocumentComponent> {
  /**
   * Stored as an entity attribute like the inherited markup fields. The generated implementation
   * reads and writes it through inlineDiffAttr.
   */
  var inlineDiff: InlineDiff

  // Both supertypes provide a key; the editor-scoped one is used.
  override val key: DocumentComponentKey<DocumentComponent>
    get() = super<EditorComponentEntity>.key
}
