// Stand-in for the host's document markup layer; its intervals move with every document edit.
package fleet.frontend.document

import andel.editor.DocumentComponent
import andel.intervals.Intervals
import andel.lines.GutterWidget
import andel.lines.Inlay
import andel.lines.Interline
import andel.lines.Postline
import andel.operation.Operation
import andel.text.Text
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.RetractableEntity
import fleet.common.document.DocumentComponentEntity
import noria.model.components.editor.MarkupData

interface DocumentMarkupEntity : DocumentComponentEntity<DocumentComponent>, RetractableEntity {
  var debugName: String
  var gutterWidgets: Intervals<Long, GutterWidget>?
  var inlays: Intervals<Long, Inlay>?
  var interlines: Intervals<Long, Interline>?
  var intervals: Intervals<Long, MarkupData>?
  var layer: Int
  var postlines: Intervals<Long, Postline>?

  override fun asComponent(changeScope: ChangeScope): DocumentComponent = object : DocumentComponent {
    override fun edit(before: Text, after: Text, edit: Operation) {
      intervals = intervals?.edit(edit)
      gutterWidgets = gutterWidgets?.edit(edit)
      inlays = inlays?.edit(edit)
      interlines = interlines?.edit(edit)
      postlines = postlines?.edit(edit)
    }
  }
}
