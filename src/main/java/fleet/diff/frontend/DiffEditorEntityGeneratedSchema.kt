/*
 * Carries the four attribute ids resolved at registration and serves as the entity factory. Each
 * entity it creates reads its properties through these ids.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class DiffEditorEntityGeneratedSchema(
  val documentAttr: Long,
  val editorAttr: Long,
  val idAttr: Long,
  val ownerAttr: Long
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = DiffEditorEntityGeneratedImpl(eid, initialized, this)
}
