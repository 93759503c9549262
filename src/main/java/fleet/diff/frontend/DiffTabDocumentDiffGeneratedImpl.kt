/*
 * Backs the DiffTabDocumentDiff entity with entity-store attributes: each property reads its
 * attribute from entitySchema through RTget and writes it through RTset on this entity, so no
 * value lives in a field. Getters cast the stored value to the declared type, so a value of the
 * wrong type fails on read, not on write. Only conflictMarkup is nullable.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.common.document.DocumentEntity
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragment
import andel.operation.Operation

/**
 * eid, initialized and DiffTabDocumentDiff::class go to BaseEntity; entitySchema supplies one
 * attribute handle per property.
 */
class DiffTabDocumentDiffGeneratedImpl(eid: Int,
                                       initialized: Boolean,
                                       val entitySchema: DiffTabDocumentDiffGeneratedSchema)
  : BaseEntity(eid, DiffTabDocumentDiff::class, initialized), DiffTabDocumentDiff {

  override var document: DocumentEntity get() = RTget(this, entitySchema.documentAttr) as DocumentEntity; set(value) { RTset(this, entitySchema.documentAttr, value as Any?) }
  /**
   * A null stored value reads as null here; every other getter casts to a non-null type and fails
   * on null.
   */
  override var conflictMarkup: ConflictMarkupEntity? get() = RTget(this, entitySchema.conflictMarkupAttr) as ConflictMarkupEntity?; set(value) { RTset(this, entitySchema.conflictMarkupAttr, value as Any?) }
  override var diff: SideBySideDiff get() = RTget(this, entitySchema.diffAttr) as SideBySideDiff; set(value) { RTset(this, entitySchema.diffAttr, value as Any?) }
  override var diffOperation: Operation get() = RTget(this, entitySchema.diffOperationAttr) as Operation; set(value) { RTset(this, entitySchema.diffOperationAttr, value as Any?) }
  /**
   * The cast does not check element types, so a list of other elements only fails where an element
   * is used.
   */
  override var lineStatusDiff: List<SideBySideDiffFragment> get() = RTget(this, entitySchema.lineStatusDiffAttr) as List<SideBySideDiffFragment>; set(value) { RTset(this, entitySchema.lineStatusDiffAttr, value as Any?) }
  override var oldDocument: DocumentEntity get() = RTget(this, entitySchema.oldDocumentAttr) as DocumentEntity; set(value) { RTset(this, entitySchema.oldDocumentAttr, value as Any?) }
  /**
   * leftMarkup and rightMarkup come from DiffTabDocumentDiff itself; the other properties override
   * DocumentDiff's.
   */
  override var leftMarkup: DiffSideEditorMarkupEntity get() = RTget(this, entitySchema.leftMarkupAttr) as DiffSideEditorMarkupEntity; set(value) { RTset(this, entitySchema.leftMarkupAttr, value as Any?) }
  override var rightMarkup: DiffSideEditorMarkupEntity get() = RTget(this, entitySchema.rightMarkupAttr) as DiffSideEditorMarkupEntity; set(value) { RTset(this, entitySchema.rightMarkupAttr, value as Any?) }
}
