package fleet.diff.frontend

import andel.lines.Postline

import fleet.frontend.document.DocumentMarkupEntity

/**
 * Markup over merge-conflict blocks: conflict n owns interval 2n (ours) and 2n + 1 (theirs).
 */
interface ConflictMarkupEntity : DocumentMarkupEntity

/**
 * A postline under conflict `id` of its markup.
 */
sealed interface ConflictPostLine : Postline {
  val conflictMarkup: ConflictMarkupEntity
  /**
   * Conflict number n of its markup, whose ours and theirs intervals are 2n and 2n + 1.
   */
  val id: Long
}

data class OursPostline(override val conflictMarkup: ConflictMarkupEntity, override val id: Long) : ConflictPostLine

data class TheirsPostline(override val conflictMarkup: ConflictMarkupEntity, override val id: Long) : ConflictPostLine
