/*
 * Holds the attribute ids the registrar resolved and acts as the entity factory. It passes itself
 * to each DocumentDiffGeneratedImpl, so that entity's accessors use these ids.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class DocumentDiffGeneratedSchema(val documentAttr: Long,
                                  val conflictMarkupAttr: Long,
                                  val diffAttr: Long,
                                  val diffOperationAttr: Long,
                                  val lineStatusDiffAttr: Long,
                                  val oldDocumentAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity {
    return DocumentDiffGeneratedImpl(eid, initialized, this)
  }
}
