// Stands in for the text library's andel.editor (editable document, components, carets): a working replacement.
package andel.editor

import andel.intervals.Interval
import andel.operation.Operation
import andel.operation.compose
import andel.text.Text
import andel.text.TextRange

data class CaretPosition(val offset: Long)

/** A part of a document's state that follows its edits. */
interface DocumentComponent {
  fun edit(before: Text, after: Text, edit: Operation)
}

interface DocumentComponentKey<T : DocumentComponent>

/** A text being edited: [operation] is every edit so far, composed. */
class MutableDocument(text: Text) {
  var text: Text = text
    private set
  var operation: Operation = Operation.empty()
    private set

  fun edit(op: Operation) {
    text = op.applyTo(text)
    operation = compose(operation, op)
  }
}

/** Deletes all [ranges] (offsets before the edit) in one edit. */
fun MutableDocument.deleteRanges(ranges: List<TextRange>) = edit(Operation.build {
  var p = 0L
  for (r in ranges.sortedBy { it.start }) {
    val start = maxOf(r.start, p)
    if (r.end <= start) continue
    retain(start - p)
    delete(r.end - start)
    p = r.end
  }
})

fun MutableDocument.replace(range: TextRange, text: String) = edit(Operation.build {
  retain(range.start)
  delete(range.end - range.start)
  insert(text)
})

data class Editor(val text: Text, val carets: List<CaretPosition>)

fun simpleEditor(text: Text): Editor = Editor(text, listOf(CaretPosition(0)))

fun Interval<*, *>.toRange(): TextRange = TextRange(from, to)
