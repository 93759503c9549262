/*
 * Implements DiffEditorEntity on BaseEntity by routing every property read and write through RTget
 * and RTset. The attribute ids these calls use come from the schema object. That object is built
 * by DiffEditorEntityGeneratedRegistrar and passed in by DiffEditorEntityGeneratedSchema.create.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity

class DiffEditorEntityGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: DiffEditorEntityGeneratedSchema
) : BaseEntity(eid, DiffEditorEntity::class, initialized), DiffEditorEntity {
  /**
   * Each getter casts the stored value to the declared type, so a value of another type fails with
   * ClassCastException.
   */
  override var document: DocumentEntity
    get() = RTget(entitySchema.documentAttr) as DocumentEntity
    set(value) = RTset(entitySchema.documentAttr, value)

  override var editor: EditorEntity
    get() = RTget(entitySchema.editorAttr) as EditorEntity
    set(value) = RTset(entitySchema.editorAttr, value)

  override var id: String
    get() = RTget(entitySchema.idAttr) as String
    set(value) = RTset(entitySchema.idAttr, value)

  override var owner: Entity
    get() = RTget(entitySchema.ownerAttr) as Entity
    set(value) = RTset(entitySchema.ownerAttr, value)
}
