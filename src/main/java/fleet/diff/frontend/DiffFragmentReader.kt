/*
 * Gives indexed read access to diff fragments: the fragment count, each fragment's line span,
 * type, word ranges and per-word moved flags, plus ranges resolved against a given Text for
 * editing and painting.
 */
package fleet.diff.frontend

import andel.text.Text
import andel.text.TextRange

import fleet.diff.SideBySideDiffFragmentType

interface DiffFragmentReader {
  fun startLine(fragmentIndex: Int): Int
  fun lineCount(fragmentIndex: Int): Int
  fun fragmentType(fragmentIndex: Int): SideBySideDiffFragmentType
  fun wordRanges(fragmentIndex: Int): List<TextRange>
  fun fragmentCounts(): Int
  fun wordIsMovedAst(fragmentIndex: Int): List<Boolean>?

  fun editRange(fragmentIndex: Int, text: Text): TextRange
  fun paintRange(fragmentIndex: Int, text: Text): TextRange
}
