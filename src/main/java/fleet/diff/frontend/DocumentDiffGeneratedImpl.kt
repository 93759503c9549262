/*
 * Exposes a DocumentDiff entity's properties as database attributes: each getter reads with RTget
 * and casts to the declared type, and each setter writes with RTset. The attribute ids come from
 * the DocumentDiffGeneratedSchema that creates the entity, and the registrar fills in those ids.
 * conflictMarkup is the only property typed as nullable.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.common.document.DocumentEntity
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragment
import andel.operation.Operation

class DocumentDiffGeneratedImpl(eid: Int,
                                initialized: Boolean,
                                val entitySchema: DocumentDiffGeneratedSchema)
  : BaseEntity(eid, DocumentDiff::class, initialized), DocumentDiff {

  /**
   * The id used here is the document attribute shared with DocumentComponentEntity, not one
   * declared for DocumentDiff.
   */
  override var document: DocumentEntity get() = RTget(this, entitySchema.documentAttr) as DocumentEntity; set(value) { RTset(this, entitySchema.documentAttr, value as Any?) }
  override var conflictMarkup: ConflictMarkupEntity? get() = RTget(this, entitySchema.conflictMarkupAttr) as ConflictMarkupEntity?; set(value) { RTset(this, entitySchema.conflictMarkupAttr, value as Any?) }
  override var diff: SideBySideDiff get() = RTget(this, entitySchema.diffAttr) as SideBySideDiff; set(value) { RTset(this, entitySchema.diffAttr, value as Any?) }
  override var diffOperation: Operation get() = RTget(this, entitySchema.diffOperationAttr) as Operation; set(value) { RTset(this, entitySchema.diffOperationAttr, value as Any?) }
  /**
   * The list's element type is erased at runtime, so this cast does not check the elements; a
   * wrong element type fails only when that element is used.
   */
  override var lineStatusDiff: List<SideBySideDiffFragment> get() = RTget(this, entitySchema.lineStatusDiffAttr) as List<SideBySideDiffFragment>; set(value) { RTset(this, entitySchema.lineStatusDiffAttr, value as Any?) }
  override var oldDocument: DocumentEntity get() = RTget(this, entitySchema.oldDocumentAttr) as DocumentEntity; set(value) { RTset(this, entitySchema.oldDocumentAttr, value as Any?) }
}
