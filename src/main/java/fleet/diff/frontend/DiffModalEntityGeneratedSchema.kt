/*
 * Holds the seven attribute ids that the registrar found and, as the entity factory, builds an
 * impl for each entity id that reads and writes through them.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class DiffModalEntityGeneratedSchema(val closeableAttr: Long, val diffAttr: Long, val editorAttr: Long, val interlineIdToCleanupAttr: Long, val intervalIdAttr: Long, val markupAttr: Long, val revertibleAttr: Long) : EntityFactory {

  override fun create(eid: kotlin.Int, initialized: kotlin.Boolean) : Entity = DiffModalEntityGeneratedImpl(eid, initialized, this)

}
