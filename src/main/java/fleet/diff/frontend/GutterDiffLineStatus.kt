package fleet.diff.frontend

/**
 * One kind per line. The ends of a changed run are flagged in GutterDiffLineStatus, not here.
 */
enum class GutterDiffLineType { SAME, ADDED, MODIFIED, DELETED, CONFLICT }

/**
 * Gutter status of one line; first and last mark the ends of a changed run.
 */
data class GutterDiffLineStatus(
  val type: GutterDiffLineType,
  val isFirstLine: Boolean = false,
  val isLastLine: Boolean = false,
)
