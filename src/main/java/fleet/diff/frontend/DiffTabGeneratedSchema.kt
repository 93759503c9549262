/*
 * Keeps the six DiffTab attribute ids and builds entities from them.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class DiffTabGeneratedSchema(
  val diffAttr: Long,
  val leftEditorAttr: Long,
  val leftSideTitleAttr: Long,
  val nameAttr: Long,
  val rightEditorAttr: Long,
  val rightSideTitleAttr: Long,
) : EntityFactory {
  /**
   * Hands itself to each new entity, so all entities share these ids.
   */
  override fun create(eid: Int, initialized: Boolean): Entity = DiffTabGeneratedImpl(eid, initialized, this)
}
