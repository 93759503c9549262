/*
 * Holds the eight attribute ids resolved during registration and, as the entity factory, creates
 * DiffTabDocumentDiffGeneratedImpl entities that use this schema for their attribute lookups.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class DiffTabDocumentDiffGeneratedSchema(
  val documentAttr: Long,
  val conflictMarkupAttr: Long,
  val diffAttr: Long,
  val diffOperationAttr: Long,
  val lineStatusDiffAttr: Long,
  val oldDocumentAttr: Long,
  val leftMarkupAttr: Long,
  val rightMarkupAttr: Long
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = DiffTabDocumentDiffGeneratedImpl(eid, initialized, this)
}
