/*
 * Holds gutter diff statuses for a span of lines that starts at absolute line fromLine, plus the
 * relative indices that carry a deletion marker. Every lookup first converts an absolute line
 * number into an index relative to fromLine. same() builds a chunk in which each line is
 * unchanged.
 */
package fleet.diff.frontend

data class DiffChunk(
  val gutterDiffLineStatusChunk: List<GutterDiffLineStatus>,
  val deleted: Set<Int>,
  private val fromLine: Long,
  private val toLineInclusive: Long,
) {
  fun getStatus(lineNumber: Long): GutterDiffLineStatus {
    val relativeLineNumber = (lineNumber - fromLine).toInt()
    return if (relativeLineNumber in deleted) GutterDiffLineStatus(GutterDiffLineType.DELETED) else gutterDiffLineStatusChunk.getOrElse(
      relativeLineNumber
    ) { GutterDiffLineStatus(GutterDiffLineType.SAME) }
  }

  /**
   * Returns true when both lines fall in one contiguous run of ADDED or MODIFIED entries.
   * lineNumber must map inside the list, because the direct index throws otherwise.
   */
  fun checkInOneRange(lineNumber: Long, hoveredLineNumber: Long): Boolean {
    if (lineNumber == hoveredLineNumber) return true
    val relativeLineIndex = (lineNumber - fromLine).toInt()
    val relativeHoveredIndex = (hoveredLineNumber - fromLine).toInt()
    val lineType = gutterDiffLineStatusChunk[relativeLineIndex].type
    if (lineType !in listOf(GutterDiffLineType.ADDED, GutterDiffLineType.MODIFIED)) return false

    var index = relativeLineIndex
    // Walks back and then forward from the line's own index, stopping at the first entry of
    // another type.
    while (index >= 0 && gutterDiffLineStatusChunk[index].type == lineType) {
      if (index == relativeHoveredIndex) return true
      index--
    }
    index = relativeLineIndex
    while (index < gutterDiffLineStatusChunk.size && gutterDiffLineStatusChunk[index].type == lineType) {
      if (index == relativeHoveredIndex) return true
      index++
    }
    return false
  }

  companion object {
    /**
     * With start 5 and endInclusive 7, the chunk gets 7 - 5 + 1 = 3 SAME entries and no deleted
     * indices.
     */
    fun same(start: Long, endInclusive: Long): DiffChunk {
      val list = buildList {
        repeat(times = (endInclusive - start + 1).toInt()) {
          add(GutterDiffLineStatus(GutterDiffLineType.SAME))
        }
      }
      val set = setOf<Int>()
      return DiffChunk(list, set, start, endInclusive)
    }
  }
}
