/*
 * Implements DiffTab as a database-backed entity. Each property reads and writes an attribute
 * through RTget and RTset, keyed by the id stored in the DiffTabGeneratedSchema passed to the
 * constructor. The properties have custom accessors only, so this class keeps none of their values
 * in its own fields.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.navigation.frontend.api.DiffSideLocationTitle

class DiffTabGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: DiffTabGeneratedSchema
) : BaseEntity(eid, DiffTab::class, initialized), DiffTab {
  /**
   * The getter casts the stored value with as, so an absent or wrongly typed value throws instead
   * of yielding null. The same holds for every property below.
   */
  override var diff: DiffTabDocumentDiff
    get() = RTget(this, entitySchema.diffAttr) as DiffTabDocumentDiff
    set(value) {
      RTset(this, entitySchema.diffAttr, value)
    }

  override var leftEditor: DiffEditorEntity
    get() = RTget(this, entitySchema.leftEditorAttr) as DiffEditorEntity
    set(value) {
      RTset(this, entitySchema.leftEditorAttr, value)
    }

  override var leftSideTitle: DiffSideLocationTitle
    get() = RTget(this, entitySchema.leftSideTitleAttr) as DiffSideLocationTitle
    set(value) {
      RTset(this, entitySchema.leftSideTitleAttr, value)
    }

  override var name: String
    get() = RTget(this, entitySchema.nameAttr) as String
    set(value) {
      RTset(this, entitySchema.nameAttr, value)
    }

  override var rightEditor: DiffEditorEntity
    get() = RTget(this, entitySchema.rightEditorAttr) as DiffEditorEntity
    set(value) {
      RTset(this, entitySchema.rightEditorAttr, value)
    }

  override var rightSideTitle: DiffSideLocationTitle
    get() = RTget(this, entitySchema.rightSideTitleAttr) as DiffSideLocationTitle
    set(value) {
      RTset(this, entitySchema.rightSideTitleAttr, value)
    }
}
