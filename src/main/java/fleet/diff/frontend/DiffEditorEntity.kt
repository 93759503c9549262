/*
 * Declares a rhizomedb entity that ties an owner entity and a string id to a document and an
 * editor. The owner, document and editor references are marked @CascadeDeleteBy.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity

interface DiffEditorEntity : LegacyEntity {
  @CascadeDeleteBy
  var owner: Entity
  var id: String

  @CascadeDeleteBy
  var document: DocumentEntity

  @CascadeDeleteBy
  var editor: EditorEntity
}
