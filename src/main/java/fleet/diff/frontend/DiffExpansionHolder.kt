/*
 * Stores which ranges of an editor's document are expanded in a diff view and keeps them in step
 * with text edits.
 */
package fleet.diff.frontend

import andel.editor.DocumentComponent
import andel.intervals.Intervals
import andel.operation.Operation
import andel.text.Text

import com.jetbrains.rhizomedb.ChangeScope

import fleet.frontend.editor.EditorComponentEntity

import kotlin.Unit

interface DiffExpansionHolder : EditorComponentEntity<DocumentComponent> {
  var expanded: Intervals<Long, Unit>

  override fun asComponent(changeScope: ChangeScope): DocumentComponent {
    return object : DocumentComponent {
      override fun edit(before: Text, after: Text, edit: Operation) {
        // Applies each edit operation to the intervals so their offsets follow the changed text.
        expanded = expanded.edit(edit)
      }
    }
  }
}
