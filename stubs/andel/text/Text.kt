// Stands in for the text library's andel.text (immutable text, lines, ranges): a working replacement.
package andel.text

/** Immutable text; lines split at "\n", "\r\n" counting as one separator. */
class Text private constructor(private val s: String) {
  /** Start offset of every line; n separators give n + 1 lines. */
  internal val starts: LongArray by lazy {
    val r = ArrayList<Long>().apply { add(0L) }
    s.forEachIndexed { i, c -> if (c == '\n') r.add(i + 1L) }
    r.toLongArray()
  }

  fun charSequence(): CharSequence = s
  fun charsCount(): Long = s.length.toLong()
  fun linesCount(): Long = starts.size.toLong()
  fun lines(includeSeparator: Boolean = false): TextLines = TextLines(this, includeSeparator)
  fun line(lineNumber: Int): TextLine = lines()[lineNumber]
  fun lineAtCharOffset(offset: Long): TextLine = lines().atCharOffset(offset)

  override fun equals(other: Any?) = other is Text && other.s == s
  override fun hashCode() = s.hashCode()
  override fun toString() = s

  companion object {
    fun makeText(s: String): Text = Text(s)
  }
}

data class TextLine(
  val lineNumber: Long,
  val fromChar: Long,
  val toChar: Long,
  val toCharExcludingSeparator: Long,
  val isFirstLine: Boolean,
  val isLastLine: Boolean,
) {
  val range: TextRange get() = TextRange(fromChar, toChar)
}

/** The lines of a text; with [includeSeparator] a line's toChar and range take its separator. */
class TextLines(private val text: Text, private val includeSeparator: Boolean) : AbstractList<TextLine>() {
  override val size: Int get() = text.starts.size

  override fun get(index: Int): TextLine {
    val starts = text.starts
    if (index !in starts.indices) throw IndexOutOfBoundsException("line $index of $size")
    val from = starts[index]
    val last = index == starts.size - 1
    val end = if (last) text.charsCount() else starts[index + 1]
    val cs = text.charSequence()
    val excl = if (last) end else if (end - 2 >= from && cs[(end - 2).toInt()] == '\r') end - 2 else end - 1
    return TextLine(index.toLong(), from, if (includeSeparator) end else excl, excl, index == 0, last)
  }

  operator fun get(index: Long): TextLine = get(index.toInt())

  fun offsetToLineNumber(offset: Long): Long {
    val i = text.starts.binarySearch(offset)
    return (if (i >= 0) i else -i - 2).coerceIn(0, size - 1).toLong()
  }

  fun atCharOffset(offset: Long): TextLine = get(offsetToLineNumber(offset))
}

data class TextRange(val start: Long, val end: Long) {
  fun isEmpty(): Boolean = start == end
}

fun TextRange.shift(delta: Long): TextRange = TextRange(start + delta, end + delta)

enum class LineEnding { LF, CRLF, CR }
