/*
 * Database entity attached to a document as a component, tracking how the document differs from an
 * older document: it holds that old document, a side-by-side diff, optional conflict markup and
 * line-status fragments. Its component form folds each edit reported through it into
 * diffOperation, so that operation accumulates all edits since it was last assigned.
 */
package fleet.diff.frontend

import andel.editor.DocumentComponent
import andel.editor.DocumentComponentKey
import andel.operation.Operation
import andel.operation.compose
import andel.text.Text

import com.jetbrains.rhizomedb.CascadeDelete
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.ChangeScope

import fleet.common.document.DocumentComponentEntity
import fleet.common.document.DocumentEntity
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragment

interface DocumentDiff : DocumentComponentEntity<DocumentComponent> {
  /**
   * This entity is deleted when the old document it points to is deleted.
   */
  @CascadeDeleteBy
  var oldDocument: DocumentEntity

  var diffOperation: Operation

  var diff: SideBySideDiff

  /**
   * Any attached conflict markup is deleted together with this entity.
   */
  @CascadeDelete
  var conflictMarkup: ConflictMarkupEntity?

  var lineStatusDiff: List<SideBySideDiffFragment>

  override fun asComponent(changeScope: ChangeScope): DocumentComponent {
    return object : DocumentComponent {
      override fun edit(before: Text, after: Text, edit: Operation) {
        // The incoming edit is composed after the stored operation; the before and after texts are
        // not used.
        diffOperation = compose(diffOperation, edit)
      }
    }
  }

  override val key: DocumentComponentKey<DocumentComponent>
    get() = Key(this.eid)

  /**
   * Data class equality on the entity id makes two keys equal exactly when they refer to the same
   * entity.
   */
  data class Key(val eid: Int) : DocumentComponentKey<DocumentComponent>
}
