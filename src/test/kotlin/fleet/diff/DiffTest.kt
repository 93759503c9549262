package fleet.diff

import andel.text.Text
import andel.text.TextRange
import fleet.diff.SideBySideDiffFragmentType.ADDED
import fleet.diff.SideBySideDiffFragmentType.DELETED
import fleet.diff.SideBySideDiffFragmentType.MODIFIED
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class DiffTest {
  private fun Text.at(r: TextRange) = charSequence().substring(r.start.toInt(), r.end.toInt())

  // left, right, fragments as "TYPE leftStart-leftEnd rightStart-rightEnd"
  private val cases = listOf(
    Triple("a\nb\n", "a\nx\nb\n", listOf("ADDED 1-1 1-2")),
    Triple("a\nx\nb", "a\nb", listOf("DELETED 1-2 1-1")),
    Triple("a\nold word\nb", "a\nnew word\nb", listOf("MODIFIED 1-2 1-2")),
    Triple("a\nb", "a\nb\nc", listOf("ADDED 2-2 2-3")),
    Triple("a\nb\nc", "a\nb", listOf("DELETED 2-3 2-2")),
    Triple("a\nb", "a\nc\n", listOf("MODIFIED 1-2 1-3")),
    Triple("x\na\nb\nc", "a\nB\nc\nd", listOf("DELETED 0-1 0-0", "MODIFIED 2-3 1-2", "ADDED 4-4 3-4")),
    Triple("a\nb", "a\nb", emptyList()),
  )

  /**
   * Rewrites the to text into the from text: for each fragment, the part at toRange is replaced by
   * what fromRange selects in from. Fragments are applied last to first, so the offsets of earlier
   * fragments, taken on the unedited text, still hold.
   */
  private fun applyAll(diff: SideBySideDiff, from: Text, to: Text, fromRange: SideBySideDiffFragment.(Text) -> TextRange,
                       toRange: SideBySideDiffFragment.(Text) -> TextRange): String =
    diff.fragments.reversed().fold(to.charSequence().toString()) { s, f ->
      val r = f.toRange(to)
      s.replaceRange(r.start.toInt(), r.end.toInt(), from.at(f.fromRange(from)))
    }

  @Test
  fun `ijDiff gives the changed line fragments and edit ranges apply them both ways`() {
    for ((l, r, expected) in cases) {
      val left = Text.makeText(l)
      val right = Text.makeText(r)
      val diff = ijDiff(left, right)
      // Each fragment's label must match the table, and the pair of texts is the failure message.
      assertEquals(expected, diff.fragments.map { "${it.type} ${it.leftStartLine}-${it.leftEndLine} ${it.rightStartLine}-${it.rightEndLine}" }, "$l|$r")
      assertEquals(r, applyAll(diff, right, left, { rightEditRange(it) }, { leftEditRange(it) }), "left to right: $l|$r")
      assertEquals(l, applyAll(diff, left, right, { leftEditRange(it) }, { rightEditRange(it) }), "right to left: $l|$r")
    }
  }

  @Test
  fun `paint ranges cover whole lines and sit where the interline goes on an empty side`() {
    val (left, right) = Text.makeText("x\na\nb\nc") to Text.makeText("a\nB\nc\nd")
    val (deleted, modified, added) = ijDiff(left, right).fragments
    // For x,a,b,c against a,B,c,d, the deleted x and the added d paint their line text, and the
    // side that lacks those lines gets an empty range.
    assertEquals(listOf("x", "", "b", "B", "", "d"), listOf(
      left.at(deleted.leftPaintRange(left)), right.at(deleted.rightPaintRange(right)), left.at(modified.leftPaintRange(left)),
      right.at(modified.rightPaintRange(right)), left.at(added.leftPaintRange(left)), right.at(added.rightPaintRange(right))))
    assertEquals(TextRange(0L, 0L), deleted.rightPaintRange(right))
    // The empty left range sits at offset 7, the end of the seven-character left text, where the
    // added d would go.
    assertEquals(TextRange(7L, 7L), added.leftPaintRange(left))
  }

  @Test
  fun `modified fragments carry matched word ranges and blocks give their changes`() {
    val left = Text.makeText("a\nkeep old word\nb")
    val right = Text.makeText("a\nkeep new word more\nb")
    val diff = ijDiff(left, right)
    val f = diff.fragments.single()
    // Word ranges come in pairs, so the added " more" has an empty deleted range at offset 15,
    // just after "keep old word" on the left.
    assertEquals(listOf("old", ""), f.deletedRanges!!.map { left.at(it) })
    assertEquals(listOf("new", " more"), f.addedRanges!!.map { right.at(it) })
    assertEquals(TextRange(15L, 15L), f.deletedRanges!![1])

    val block = hoveredFragments(diff, 1L)!!
    assertEquals(0..0, hoveredFragmentsRange(diff, 1L))
    assertNull(hoveredFragmentsRange(diff, 0L))
    assertEquals(MODIFIED, block.type)
    assertEquals(1, block.rightEndLineExcluding)
    // Seen from the left, the block splits into a modified word pair and an added one.
    assertEquals(listOf(DiffType.MODIFIED, DiffType.ADDED), getChanges(block, left, right).map { it.leftType })

    val deletion = ijDiff(Text.makeText("a\nx\nb"), Text.makeText("a\nb"))
    assertEquals(DELETED, hoveredFragments(deletion, 1L)!!.type)
    // getType keeps a single kind and gives MODIFIED for a mix of added and deleted fragments.
    assertEquals(listOf(ADDED, DELETED, MODIFIED), listOf(listOf(f.copy(type = ADDED)), listOf(f.copy(type = DELETED)),
      listOf(f.copy(type = ADDED), f.copy(type = DELETED))).map { getType(it) })
  }
}
