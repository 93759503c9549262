// Stands in for the text library's andel.operation (text edits as retain/insert/delete steps): a working replacement.
package andel.operation

import andel.text.Text

sealed class Op {
  data class Retain(val len: Long) : Op()
  data class Insert(val text: String) : Op()
  data class Delete(val len: Long) : Op()
}

/** An edit of a text; the rest of the text after the last step is kept as it is. */
class Operation private constructor(val ops: List<Op>) {
  fun applyTo(text: Text): Text {
    val s = text.charSequence()
    val sb = StringBuilder()
    var p = 0
    for (op in ops) when (op) {
      is Op.Retain -> { sb.append(s, p, p + op.len.toInt()); p += op.len.toInt() }
      is Op.Insert -> sb.append(op.text)
      is Op.Delete -> p += op.len.toInt()
    }
    sb.append(s, p, s.length)
    return Text.makeText(sb.toString())
  }

  /** Where [offset] of the old text lands; an insertion exactly at it moves it only when [stickRight]. */
  fun mapOffset(offset: Long, stickRight: Boolean = false): Long {
    var x = offset
    var o = 0L
    var n = 0L
    for (op in ops) when (op) {
      is Op.Retain -> { if (x < o + op.len) return n + x - o; o += op.len; n += op.len }
      is Op.Insert -> if (x > o || stickRight) n += op.text.length
      is Op.Delete -> { if (x <= o + op.len) x = o + op.len; o += op.len }
    }
    return n + x - o
  }

  override fun equals(other: Any?) = other is Operation && other.ops == ops
  override fun hashCode() = ops.hashCode()
  override fun toString() = "Operation$ops"

  class Builder {
    private val ops = ArrayList<Op>()
    fun retain(len: Long) { if (len > 0) push(Op.Retain(len)) }
    fun insert(text: String) { if (text.isNotEmpty()) push(Op.Insert(text)) }
    fun delete(len: Long) {
      if (len <= 0) return
      // a deletion goes before an insertion at the same place
      val ins = ops.lastOrNull() as? Op.Insert
      if (ins != null) ops.removeAt(ops.size - 1)
      push(Op.Delete(len))
      if (ins != null) ops.add(ins)
    }

    private fun push(op: Op) {
      val last = ops.lastOrNull()
      when {
        last is Op.Retain && op is Op.Retain -> ops[ops.size - 1] = Op.Retain(last.len + op.len)
        last is Op.Insert && op is Op.Insert -> ops[ops.size - 1] = Op.Insert(last.text + op.text)
        last is Op.Delete && op is Op.Delete -> ops[ops.size - 1] = Op.Delete(last.len + op.len)
        else -> ops.add(op)
      }
    }

    fun build(): Operation = Operation(if (ops.lastOrNull() is Op.Retain) ops.dropLast(1) else ops.toList())
  }

  companion object {
    private val EMPTY = Operation(emptyList())
    fun empty(): Operation = EMPTY
    fun build(block: Builder.() -> Unit): Operation = Builder().apply(block).build()
  }
}

/** [first], then [second]. */
fun compose(first: Operation, second: Operation): Operation = Operation.build {
  val a = ArrayDeque(first.ops)
  val b = ArrayDeque(second.ops)
  fun len(op: Op?) = when (op) { null -> Long.MAX_VALUE; is Op.Retain -> op.len; is Op.Delete -> op.len; is Op.Insert -> op.text.length.toLong() }
  // takes n of the head step, leaving the rest at the head (a missing step is an endless retain)
  fun ArrayDeque<Op>.take(n: Long) {
    val op = firstOrNull() ?: return
    removeFirst()
    if (n < len(op)) addFirst(when (op) {
      is Op.Retain -> Op.Retain(op.len - n)
      is Op.Delete -> Op.Delete(op.len - n)
      is Op.Insert -> Op.Insert(op.text.substring(n.toInt()))
    })
  }
  while (a.isNotEmpty() || b.isNotEmpty()) {
    val x = a.firstOrNull()
    val y = b.firstOrNull()
    when {
      y is Op.Insert -> { insert(y.text); b.removeFirst() }
      x is Op.Delete -> { delete(x.len); a.removeFirst() }
      else -> {
        val n = minOf(len(x), len(y))
        when {
          x is Op.Insert && y !is Op.Delete -> insert(x.text.substring(0, n.toInt()))
          x !is Op.Insert && y is Op.Delete -> delete(n)
          x !is Op.Insert -> retain(n)
        }
        a.take(n)
        b.take(n)
      }
    }
  }
}
