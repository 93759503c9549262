/*
 * Tests the buttons that resolve merge conflicts. Each Open builds a scratch document in one
 * kernel change, with an ours and a theirs interval per conflict and a postline at the end of
 * each. A test then renders the editor, clicks a button label, waits for the kernel and reads the
 * text back. The markup entity is gone once its last conflict is resolved.
 */
package fleet.diff.frontend

import andel.intervals.Interval
import andel.intervals.Intervals
import androidx.compose.runtime.State
import com.jetbrains.rhizomedb.exists
import fleet.common.document.createScratch
import fleet.compose.theme.theme
import fleet.frontend.Host
import fleet.frontend.editor.createEditor
import fleet.frontend.ui.editor.dbEditorSettings
import fleet.frontend.ui.editor.editorData
import fleet.frontend.ui.editor.editorWithGutterView
import fleet.kernel.Kernel
import fleet.kernel.change
import noria.Node
import noria.model.components.editor.TextAttributesKey
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull

class ConflictsTest {
  /**
   * One conflict between lines a and b, with X on our side and Y on theirs.
   */
  private val conflict = "a\n<<<<<<< ours\nX\n=======\nY\n>>>>>>> theirs\nb\n"

  /** Marks the conflicts of [text] as the merging caller does, and opens an editor on it. */
  private class Open(text: String) {
    private val made = Kernel.run {
      change {
        val doc = createScratch(text, "merge", true, null).document
        val m = new(ConflictMarkupEntity::class) { document = doc; layer = 0; debugName = "conflicts" }
        val intervals = mutableListOf<Interval<Long, TextAttributesKey>>()
        val postlines = mutableListOf<Interval<Long, ConflictPostLine>>()
        var n = 0L
        var start = text.indexOf("<<<<<<<")
        while (start >= 0) {
          // Offset of the newline just before the separator, where ours ends: 16 for the fixture,
          // whose opening marker starts at 2.
          val ourEnd = text.indexOf("=======", start) - 1L
          // End of the closing marker line, at its newline (41 here), or the text length when the
          // marker ends the text.
          val end = text.indexOf('\n', text.indexOf(">>>>>>>", start.toInt())).let { if (it < 0) text.length else it }.toLong()
          // Ids 2n and 2n+1 pair each conflict's intervals. Theirs starts 9 past ourEnd, skipping
          // the newline, seven equals signs and their newline, so at 25 here, where Y is.
          intervals += Interval(2 * n, start.toLong(), ourEnd, false, false, TextAttributesKey("ours"))
          intervals += Interval(2 * n + 1, ourEnd + 9, end, false, false, TextAttributesKey("theirs"))
          // Zero-width postlines mark the end of each side, at 16 and 41 for the fixture.
          postlines += Interval(2 * n, ourEnd, ourEnd, false, false, OursPostline(m, n))
          postlines += Interval(2 * n + 1, end, end, false, false, TheirsPostline(m, n))
          // The search resumes past this conflict, so each block is read once.
          start = text.indexOf("<<<<<<<", end.toInt())
          n++
        }
        m.intervals = Intervals.fromIntervals(intervals)
        m.postlines = Intervals.fromIntervals(postlines)
        m to createEditor(doc, emptyList())
      }
    }
    val markup = made.first
    val editor = made.second

    fun render(): Node = Host.render {
      val data = editorData(editor, theme, dbEditorSettings(null, null))
      editorWithGutterView(object : State<EditorData> { override val value = data }, EditorModel())
    }

    fun click(label: String): String {
      // A fresh render is taken for each click, and the kernel is drained so that the edit is in
      // the document before it is read.
      render().find(label)!!.click()
      Kernel.awaitIdle()
      return editor.document.text.charSequence().toString()
    }
  }

  private fun load() = Host.loadPlugin(DiffPlugin::class.java.name)

  @Test
  fun `the three buttons resolve a conflict`() {
    load()
    assertEquals("a\nX\nb\n", Open(conflict).click("Accept Yours"))
    assertEquals("a\nX\nY\nb\n", Open(conflict).click("Accept Both"))
    val theirs = Open(conflict)
    assertEquals("a\nY\nb\n", theirs.click("Accept Theirs"))
    assertFalse(theirs.markup.exists())
  }

  @Test
  fun `accepting one of two conflicts leaves the other working`() {
    load()
    val open = Open(conflict + "<<<<<<< ours\nP\n=======\nQ\n>>>>>>> theirs\nc\n")
    assertEquals("a\nY\nb\n<<<<<<< ours\nP\n=======\nQ\n>>>>>>> theirs\nc\n", open.click("Accept Theirs"))
    // The second conflict keeps its ids 2 and 3 after the first one is resolved.
    assertEquals(listOf(2L, 3L), open.markup.intervals!!.asIterable().map { it.id })
    assertEquals("a\nY\nb\nP\nQ\nc\n", open.click("Accept Both"))
    assertFalse(open.markup.exists())
    assertNull(open.render().find("Accept Yours"))
  }

  @Test
  fun `a conflict ending the text and empty sides`() {
    load()
    // Without the trailing line the closing marker has no newline, so the theirs side ends at the
    // text length.
    val last = conflict.removeSuffix("\nb\n")
    assertEquals("a\nX", Open(last).click("Accept Yours"))
    assertEquals("a\nX\nY", Open(last).click("Accept Both"))
    assertEquals("a\nY", Open(last).click("Accept Theirs"))
    // Removing X leaves ours empty, and removing Y below leaves theirs empty.
    val noOurs = conflict.replace("X\n", "")
    assertEquals("a\nb\n", Open(noOurs).click("Accept Yours"))
    assertEquals("a\nY\nb\n", Open(noOurs).click("Accept Both"))
    val noTheirs = conflict.replace("Y\n", "")
    assertEquals("a\nb\n", Open(noTheirs).click("Accept Theirs"))
    assertEquals("a\nX\nb\n", Open(noTheirs).click("Accept Both"))
    assertEquals("a\nX\n", Open(noTheirs.removeSuffix("\nb\n")).click("Accept Both"))
  }
}
