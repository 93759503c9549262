/*
 * Holds the three attribute ids produced at registration and acts as the factory that builds
 * entity instances sharing those ids.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class DiffExpansionHolderGeneratedSchema(
  public val documentAttr: kotlin.Long,
  public val editorAttr: kotlin.Long,
  public val expandedAttr: kotlin.Long,
) : EntityFactory {
  public override fun create(eid: Int, initialized: Boolean): Entity =
      DiffExpansionHolderGeneratedImpl(eid, initialized, this)
}
