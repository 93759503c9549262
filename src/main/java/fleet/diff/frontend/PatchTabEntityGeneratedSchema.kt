/*
 * Holds the Long attribute id of each PatchTabEntity property, as resolved by the registrar. It
 * serves as the entity factory, passing itself to every created entity so that entity can reach
 * these ids.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class PatchTabEntityGeneratedSchema(
  public val focusCounterAttr: Long,
  public val parentAttr: Long,
  public val useCounterAttr: Long,
  public val closingPolicyAttr: Long,
  public val displayNameAttr: Long,
  public val headerFocusedAttr: Long,
  public val iconAttr: Long,
  public val isDraggingAttr: Long,
  public val changesAttr: Long,
  public val contentsAttr: Long,
  public val diffsAttr: Long,
  public val expandedMapAttr: Long,
  public val idAttr: Long,
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity =
      PatchTabEntityGeneratedImpl(eid, initialized, this)
}
