/*
 * Defines an entity that serves as both document markup and an editor component, and is bound to a
 * diff modal entity.
 */
package fleet.diff.frontend

import andel.editor.DocumentComponent
import andel.editor.DocumentComponentKey

import com.jetbrains.rhizomedb.CascadeDeleteBy

import fleet.frontend.document.DocumentMarkupEntity
import fleet.frontend.editor.EditorComponentEntity

internal interface DiffMarkup : DocumentMarkupEntity, EditorComponentEntity<DocumentComponent> {
  /**
   * Deleting the referenced diff modal entity also deletes this markup.
   */
  @CascadeDeleteBy
  var diffModalEntity: DiffModalEntity
  /**
   * Returns the editor component's key, typed as a document component key.
   */
  override val key: DocumentComponentKey<DocumentComponent>
    get() = super<EditorComponentEntity>.key
}
