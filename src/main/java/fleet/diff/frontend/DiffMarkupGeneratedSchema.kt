/*
 * Holds the resolved database attribute id for each DiffMarkup property and, as the EntityFactory,
 * passes itself to every DiffMarkupGeneratedImpl it creates, so all instances share one set of
 * ids.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class DiffMarkupGeneratedSchema(val documentAttr: Long, val debugNameAttr: Long, val gutterWidgetsAttr: Long, val inlaysAttr: Long, val interlinesAttr: Long, val intervalsAttr: Long, val layerAttr: Long, val postlinesAttr: Long, val editorAttr: Long, val diffModalEntityAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity {
    return DiffMarkupGeneratedImpl(eid, initialized, this)
  }
}
