/*
 * Backs the entity interface with stored attributes: each property getter calls RTget and each
 * setter calls RTset on this entity, passing the attribute id held in the schema object that the
 * registrar built. The impl keeps no property values of its own, so every read goes to the
 * database and every write goes back to it.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.common.document.EditorEntity
import fleet.frontend.document.DocumentMarkupEntity

class DiffModalEntityGeneratedImpl(eid: kotlin.Int, initialized: Boolean, val entitySchema: DiffModalEntityGeneratedSchema) : BaseEntity(eid, DiffModalEntity::class, initialized), DiffModalEntity  {

  override var closeable: Boolean
    get() = RTget(this, entitySchema.closeableAttr) as Boolean
    set(value) = RTset(this, entitySchema.closeableAttr, value)

  override var diff: DocumentDiff?
    get() = RTget(this, entitySchema.diffAttr) as DocumentDiff?
    set(value) = RTset(this, entitySchema.diffAttr, value)

  /**
   * A null read fails the non-null cast and throws, as it also does for closeable, intervalId and
   * revertible; the nullable properties return null instead.
   */
  override var editor: EditorEntity
    get() = RTget(this, entitySchema.editorAttr) as EditorEntity
    set(value) = RTset(this, entitySchema.editorAttr, value)

  override var interlineIdToCleanup: kotlin.Long?
    get() = RTget(this, entitySchema.interlineIdToCleanupAttr) as kotlin.Long?
    set(value) = RTset(this, entitySchema.interlineIdToCleanupAttr, value)

  override var intervalId: kotlin.Long
    get() = RTget(this, entitySchema.intervalIdAttr) as kotlin.Long
    set(value) = RTset(this, entitySchema.intervalIdAttr, value)

  override var markup: DocumentMarkupEntity?
    get() = RTget(this, entitySchema.markupAttr) as DocumentMarkupEntity?
    set(value) = RTset(this, entitySchema.markupAttr, value)

  override var revertible: Boolean
    get() = RTget(this, entitySchema.revertibleAttr) as Boolean
    set(value) = RTset(this, entitySchema.revertibleAttr, value)

}
