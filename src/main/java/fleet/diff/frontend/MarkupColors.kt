package fleet.diff.frontend

import noria.model.components.editor.TextAttributesKey

/**
 * Colours of one diff side: whole fragments, and words only here, only there, or on both sides.
 */
data class MarkupColors(
  val onlyOurFragment: TextAttributesKey,
  val notOnlyOurFragment: TextAttributesKey,
  val onlyOurWord: TextAttributesKey,
  val onlyTheirWord: TextAttributesKey,
  val notOnlyOurWord: TextAttributesKey,
)
