/*
 * Exposes a DiffMarkup entity as typed Kotlin properties whose values live in the rhizomedb
 * database, not in fields of this object. Each getter calls RTget and each setter calls RTset,
 * passing this entity and an attribute id from the shared DiffMarkupGeneratedSchema. Those ids
 * must be resolved by the registrar before any instance is built.
 */
package fleet.diff.frontend

import andel.intervals.Intervals
import andel.lines.GutterWidget
import andel.lines.Inlay
import andel.lines.Interline
import andel.lines.Postline
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import noria.model.components.editor.MarkupData

/**
 * eid, initialized and DiffMarkup::class are passed on to BaseEntity, and entitySchema supplies
 * the attribute id used by every accessor below.
 */
class DiffMarkupGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: DiffMarkupGeneratedSchema) : BaseEntity(eid, DiffMarkup::class, initialized), DiffMarkup {
  override var document: DocumentEntity
      get() = RTget<DiffMarkup, DocumentEntity>(this, entitySchema.documentAttr)
      set(value) { RTset<DiffMarkup, DocumentEntity>(this, entitySchema.documentAttr, value) }
  override var debugName: String
      get() = RTget<DiffMarkup, String>(this, entitySchema.debugNameAttr)
      set(value) { RTset<DiffMarkup, String>(this, entitySchema.debugNameAttr, value) }
  /**
   * Null means no gutter widget intervals are stored; the out projection lets an Intervals of any
   * GutterWidget subtype be assigned.
   */
  override var gutterWidgets: Intervals<Long, out GutterWidget>?
      get() = RTget<DiffMarkup, Intervals<Long, out GutterWidget>?>(this, entitySchema.gutterWidgetsAttr)
      set(value) { RTset<DiffMarkup, Intervals<Long, out GutterWidget>?>(this, entitySchema.gutterWidgetsAttr, value) }
  override var inlays: Intervals<Long, Inlay>?
      get() = RTget<DiffMarkup, Intervals<Long, Inlay>?>(this, entitySchema.inlaysAttr)
      set(value) { RTset<DiffMarkup, Intervals<Long, Inlay>?>(this, entitySchema.inlaysAttr, value) }
  override var interlines: Intervals<Long, Interline>?
      get() = RTget<DiffMarkup, Intervals<Long, Interline>?>(this, entitySchema.interlinesAttr)
      set(value) { RTset<DiffMarkup, Intervals<Long, Interline>?>(this, entitySchema.interlinesAttr, value) }
  override var intervals: Intervals<Long, out MarkupData>?
      get() = RTget<DiffMarkup, Intervals<Long, out MarkupData>?>(this, entitySchema.intervalsAttr)
      set(value) { RTset<DiffMarkup, Intervals<Long, out MarkupData>?>(this, entitySchema.intervalsAttr, value) }
  /**
   * The getter reads the stored value as Number and narrows it with toInt, so other numeric types
   * such as Long are accepted: a Long 3 reads back as 3, while a value outside Int range is
   * truncated.
   */
  override var layer: Int
      get() = RTget<DiffMarkup, Number>(this, entitySchema.layerAttr).toInt()
      set(value) { RTset<DiffMarkup, Int>(this, entitySchema.layerAttr, value) }
  override var postlines: Intervals<Long, out Postline>?
      get() = RTget<DiffMarkup, Intervals<Long, out Postline>?>(this, entitySchema.postlinesAttr)
      set(value) { RTset<DiffMarkup, Intervals<Long, out Postline>?>(this, entitySchema.postlinesAttr, value) }
  override var editor: EditorEntity
      get() = RTget<DiffMarkup, EditorEntity>(this, entitySchema.editorAttr)
      set(value) { RTset<DiffMarkup, EditorEntity>(this, entitySchema.editorAttr, value) }
  override var diffModalEntity: DiffModalEntity
      get() = RTget<DiffMarkup, DiffModalEntity>(this, entitySchema.diffModalEntityAttr)
      set(value) { RTset<DiffMarkup, DiffModalEntity>(this, entitySchema.diffModalEntityAttr, value) }
}
