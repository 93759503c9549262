/*
 * Backs the DiffExpansionHolder properties with database attributes. Each getter reads through
 * RTget and each setter writes through RTset, using the attribute ids held in the schema object.
 */
package fleet.diff.frontend

import andel.intervals.Intervals

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity

import kotlin.Unit

/**
 * DiffExpansionHolderGeneratedSchema.create builds this and passes itself as entitySchema, so
 * every property can find its attribute id.
 */
class DiffExpansionHolderGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: DiffExpansionHolderGeneratedSchema) : BaseEntity(eid, DiffExpansionHolder::class, initialized), DiffExpansionHolder {
  override var document: DocumentEntity
    get() {
      return RTget(this, entitySchema.documentAttr) as DocumentEntity
    }
    set(value) {
      RTset(this, entitySchema.documentAttr, value)
    }
  override var editor: EditorEntity
    get() {
      return RTget(this, entitySchema.editorAttr) as EditorEntity
    }
    set(value) {
      RTset(this, entitySchema.editorAttr, value)
    }
  override var expanded: Intervals<Long, Unit>
    get() {
      // The cast assumes the attribute holds an Intervals value. The generic arguments are erased,
      // so they are not checked at runtime.
      return RTget(this, entitySchema.expandedAttr) as Intervals<Long, Unit>
    }
    set(value) {
      RTset(this, entitySchema.expandedAttr, value)
    }
}
