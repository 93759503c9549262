/*
 * Marks a postline and keeps its owning markup, which the Close button removes.
 */
package fleet.diff.frontend

import andel.lines.Postline

class AddedLinesMarkupPostline(
  val parent: AddedLinesMarkupEntity,
) : Postline
