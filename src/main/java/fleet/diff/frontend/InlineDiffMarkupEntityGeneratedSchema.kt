/*
 * Holds the Long attribute ids resolved during registration and serves as the EntityFactory that
 * builds InlineDiffMarkupEntity instances from an entity id.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.impl.EntityFactory

public class InlineDiffMarkupEntityGeneratedSchema(
  public val documentAttr: Long,
  public val debugNameAttr: Long,
  public val gutterWidgetsAttr: Long,
  public val inlaysAttr: Long,
  public val interlinesAttr: Long,
  public val intervalsAttr: Long,
  public val layerAttr: Long,
  public val postlinesAttr: Long,
  public val editorAttr: Long,
  public val inlineDiffAttr: Long
) : EntityFactory {
  /**
   * Each new entity receives this schema, which gives it access to the attribute ids.
   */
  override fun create(eid: Int, initialized: Boolean): com.jetbrains.rhizomedb.Entity {
    return fleet.diff.frontend.InlineDiffMarkupEntityGeneratedImpl(eid, initialized, this)
  }
}
