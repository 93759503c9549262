/*
 * Tests the gutter line status built from diff fragments. buildDiffChunk gives each line of a
 * right-side range a type, with the first and last flags of its block, plus a set of deletion
 * markers and a check that lines share one block. Conflict lines override the other types. The
 * file also checks the Diff View gallery example.
 */
package fleet.diff.frontend

import andel.text.Text
import fleet.diff.SideBySideDiffFragment
import fleet.diff.SideBySideDiffFragmentType
import fleet.diff.SideBySideDiffFragmentType.ADDED
import fleet.diff.SideBySideDiffFragmentType.DELETED
import fleet.diff.SideBySideDiffFragmentType.MODIFIED
import fleet.diff.ijDiff
import fleet.frontend.Host
import it.unimi.dsi.fastutil.longs.LongOpenHashSet
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import fleet.diff.frontend.GutterDiffLineType as T

class LineStatusTest {
  /**
   * The left side always spans the one line at rightStart. The right side spans rightStart to
   * rightEnd, which is empty for a deletion.
   */
  private fun f(rightStart: Int, rightEnd: Int, type: SideBySideDiffFragmentType) =
    SideBySideDiffFragment(rightStart, rightStart + 1, rightStart, rightEnd, type)

  /**
   * An empty set of conflict lines.
   */
  private fun none() = LongOpenHashSet()

  private fun DiffChunk.types(lines: LongRange) = lines.map { getStatus(it).type }

  private fun st(type: T, first: Boolean = false, last: Boolean = false) = GutterDiffLineStatus(type, first, last)

  @Test
  fun galleryRendersElevenCopiesOfTheDiffWithAScrollBar() {
    Host.loadPlugin(DiffPlugin::class.java.name)
    val root = Host.renderExample("Diff View")
    val copies = root.findAll("Scroll").single().children.single().children
    // The gallery shows eleven copies, each a text header with an empty label above a diff body.
    assertEquals(11, copies.size)
    for (copy in copies) {
      assertEquals("Text" to "", copy.children[0].run { kind to label })
      assertNotNull(copy.children[1].find("import fleet.util.UID"))
      assertNotNull(copy.children[1].find("import com.jetbrains.rhizomedb.lookupOne"))
      assertTrue(copy.children[1].walk().any { it.label.startsWith("diffModified ") })
    }
    assertEquals(1, root.findAll("ScrollBar").size)
  }

  @Test
  fun lineStatusOfADiff() {
    val diff = ijDiff(Text.makeText("a\nb\nc\nd\ne"), Text.makeText("a\nB\nc\nx\ny\nd"))
    val chunk = diff.fragments.buildDiffChunk(0, 5, none())
    // On the right side, a is the same, B is a one-line modified block, x and y form a two-line
    // added block, and d is the same.
    assertEquals(listOf(st(T.SAME), st(T.MODIFIED, true, true), st(T.SAME), st(T.ADDED, first = true), st(T.ADDED, last = true), st(T.SAME)),
                 (0L..5L).map { chunk.getStatus(it) })
    assertEquals(T.DELETED, chunk.getStatus(6).type)
    assertTrue(chunk.checkInOneRange(3, 4))
    assertFalse(chunk.checkInOneRange(3, 5))
    assertFalse(chunk.checkInOneRange(0, 1))
    // With no fragments, every line is SAME.
    assertEquals(List(3) { T.SAME }, null.buildDiffChunk(2, 4, none()).types(2L..4L))
  }

  @Test
  fun chunksStartingAtZeroAndLater() {
    // deletion before line 2, added 4..5, modified 7 with a deletion just below it (no marker there)
    val fragments = listOf(f(2, 2, DELETED), f(4, 6, ADDED), f(7, 8, MODIFIED), f(8, 8, DELETED))
    val fromZero = fragments.buildDiffChunk(0, 8, none())
    assertEquals(listOf(T.SAME, T.SAME, T.DELETED, T.SAME, T.ADDED, T.ADDED, T.SAME, T.MODIFIED, T.SAME), fromZero.types(0L..8L))
    assertEquals(setOf(2), fromZero.deleted)
    val later = fragments.buildDiffChunk(5, 9, none())
    assertEquals(listOf(st(T.ADDED, last = true), st(T.SAME), st(T.MODIFIED, true, true), st(T.SAME), st(T.SAME)),
                 (5L..9L).map { later.getStatus(it) })
    // The chunk holds one status per line of 5..9.
    assertEquals(5, later.gutterDiffLineStatusChunk.size)
    // the MODIFIED line 7 lies before the range and still drops the marker at 8
    assertEquals(List(2) { T.SAME }, fragments.buildDiffChunk(8, 9, none()).types(8L..9L))
    assertEquals(listOf(T.DELETED, T.SAME), fragments.buildDiffChunk(2, 3, none()).types(2L..3L))
    assertTrue(later.checkInOneRange(7, 7))
    assertFalse(later.checkInOneRange(5, 7))
  }

  @Test
  fun deletionJustAfterTheRange() {
    val fragments = listOf(f(1, 2, ADDED), f(3, 3, DELETED))
    assertEquals(setOf(3), fragments.buildDiffChunk(0, 2, none()).deleted)
    val later = fragments.buildDiffChunk(1, 2, none())
    assertEquals(setOf(2), later.deleted)
    assertEquals(listOf(T.ADDED, T.SAME, T.DELETED), later.types(1L..3L))
    // next to a MODIFIED last line there is no marker
    assertEquals(emptySet(), listOf(f(2, 3, MODIFIED), f(3, 3, DELETED)).buildDiffChunk(1, 2, none()).deleted)
  }

  @Test
  fun conflictLinesOverAddedLines() {
    val fragments = listOf(f(2, 5, ADDED), f(6, 6, DELETED), f(7, 8, MODIFIED))
    val chunk = fragments.buildDiffChunk(1, 7, LongOpenHashSet(longArrayOf(2, 6)))
    assertEquals(listOf(st(T.SAME), st(T.CONFLICT, first = true), st(T.SAME), st(T.ADDED, last = true), st(T.SAME),
                        st(T.CONFLICT), st(T.MODIFIED, true, true)),
                 (1L..7L).map { chunk.getStatus(it) })
  }
}
