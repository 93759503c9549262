/*
 * Stores the ids of the ten attributes of AddedLinesMarkupEntity and serves as its EntityFactory.
 * Each entity it creates receives this schema so it can resolve those attribute ids.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class AddedLinesMarkupEntityGeneratedSchema(
  val documentAttr: Long,
  val debugNameAttr: Long,
  val gutterWidgetsAttr: Long,
  val inlaysAttr: Long,
  val interlinesAttr: Long,
  val intervalsAttr: Long,
  val layerAttr: Long,
  val postlinesAttr: Long,
  val editorAttr: Long,
  val diffModalEntityAttr: Long,
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity =
    AddedLinesMarkupEntityGeneratedImpl(
      eid,
      initialized,
      this
    )
}
