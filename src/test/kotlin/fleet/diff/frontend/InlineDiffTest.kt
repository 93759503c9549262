/*
 * Tests the inline diff of an old and a new document. The editor on the new text shows the old
 * lines of each change in interline strips and marks added lines, and each change can be reverted,
 * closed, toggled or stepped to. The helpers read the rendered tree: line labels, the old text in
 * each strip, and the lines that carry the added-border markup. Actions run in the kernel, and
 * each test waits for it to go idle before rendering again.
 */
package fleet.diff.frontend

import andel.editor.replace
import andel.text.Text
import andel.text.TextRange
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookupOne
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.compose.runtime.rememberCell
import fleet.compose.theme.theme
import fleet.diff.DiffType
import fleet.diff.InlineDiff
import fleet.diff.InlineDiffLine
import fleet.frontend.Host
import fleet.frontend.editor.createEditor
import fleet.frontend.editor.edit
import fleet.frontend.editor.navigate
import fleet.frontend.ui.editor.dbEditorSettings
import fleet.frontend.ui.editor.editorData
import fleet.frontend.ui.editor.editorModel
import fleet.frontend.ui.editor.editorWithGutterView
import fleet.kernel.Kernel
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import noria.Node
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class InlineDiffTest {
  /**
   * One plugin scope per test instance, passed to the diff and editor model calls.
   */
  private val ps: PluginScope = Host.loadPlugin(DiffPlugin::class.java.name)

  private fun doc(s: String) = Kernel.run { change { new(DocumentEntity::class) { text = Text.makeText(s); writable = true; uid = UID.random() } } }
  private fun inline(old: DocumentEntity, new: DocumentEntity) = Kernel.run { createInlineDiff(old, new, true, ps) }
  private fun show(e: EditorEntity): Node =
    Host.render { editorWithGutterView(rememberCell { editorData(e, theme, dbEditorSettings(null, null)) }, e.editorModel(ps, false)) }
  /**
   * Labels of the editor's own lines, leaving out those inside strips.
   */
  private fun Node.lines() = children.single().children.filter { it.kind == "line" }.map { it.label }
  /** The old text each open strip shows. */
  private fun Node.strips() = findAll("interline").map { it.findAll("line").joinToString("\n") { l -> l.label } }
  private fun Node.added() = findAll("markup").filter { it.label.startsWith("diffAddedWithBorder") }.map { it.parent!!.label }
  /** Types [s] over [from, to) of a document, through an editor on it (the strip's, for an old one). */
  private fun type(d: DocumentEntity, from: Long, to: Long, s: String) =
    Kernel.run { change { lookupOne(EditorEntity::document, d)!!.edit(this) { document.replace(TextRange(from, to), s) } } }
  /**
   * Waits for the kernel so the click's change is done before the next render.
   */
  private fun click(node: Node?) { node!!.click(); Kernel.awaitIdle() }

  @Test
  fun `inline diff opens a modal per block, then Revert and Close`() {
    val old = doc("a\nb\nc\nd\ne\nf\ng\nh\ni\nj\n")
    val new = doc("a\nB\nc\nd\ne\nf\ng\ni\nj\nk\n")
    val editor = inline(old, new)
    assertTrue(lookupOne(DocumentDiff::document, new)!!.oldDocument == old)
    var screen = show(editor)
    // Old b and h show in strips and the added k is marked, so all three changes start open.
    assertEquals(listOf("a", "B", "c", "d", "g", "i", "j", "k", ""), screen.lines())
    assertEquals(listOf("b", "h"), screen.strips())
    assertEquals(listOf("k"), screen.added())
    // Undo on B puts b back into the new text, so that strip goes and only h is left.
    click(screen.find("B")!!.find("undo"))
    assertEquals("a\nb\nc\nd\ne\nf\ng\ni\nj\nk\n", new.text.toString())
    screen = show(editor)
    assertEquals(listOf("h"), screen.strips())
    click(screen.findAll("interline").single().find("close"))
    screen = show(editor)
    assertEquals(listOf<String>(), screen.strips())
    // Closing the last strip also removes every editor on the old document.
    assertTrue(entities(EditorEntity::class).none { it.document == old })
    click(screen.find("k")!!.find("undo"))
    assertEquals("a\nb\nc\nd\ne\nf\ng\ni\nj\n", new.text.toString())
    assertEquals(listOf<String>(), show(editor).added())
  }

  @Test
  fun `editing either text rebuilds the open modals`() {
    val old = doc("a\nb\nc\n")
    val new = doc("a\nB\nc\nd\n")
    val editor = inline(old, new)
    // Old line b (offsets 2 to 3) becomes x and new line a becomes A. Only changes whose modal was
    // open show one after the rebuild, so the strip shows x and A gets none.
    type(old, 2, 3, "x")
    type(new, 0, 1, "A")
    val screen = show(editor)
    assertEquals(listOf("x"), screen.strips())
    assertEquals(listOf("d"), screen.added())
  }

  @Test
  fun `next and previous change move the caret and open that change`() {
    val new = doc("a\nB\nc\nd\ne\ng\nh\ni\n")
    val editor = inline(doc("a\nb\nc\nd\ne\nf\ng\nh\n"), new)
    val diff = lookupOne(DocumentDiff::document, new)!!
    fun step(forward: Boolean): String {
      Kernel.run { selectNextChange(ps, diff, editor, forward) }
      val screen = show(editor)
      return "${new.text.lineAtCharOffset(editor.carets.single().offset).lineNumber} ${screen.strips()} ${screen.added()}"
    }
    Kernel.run { change { diff.lineStatusDiff = emptyList() } }
    assertEquals("0 [b, f] [i]", step(true))
    Kernel.run { change { diff.lineStatusDiff = diff.diff.fragments } }
    // Each step moves to the next change line (1, 5, then 7) and stops at the ends. It opens the
    // change it lands on and closes the one the caret left.
    assertEquals(listOf("1 [b, f] [i]", "5 [f] [i]", "7 [] [i]", "7 [] [i]", "5 [f] []", "1 [b] []", "1 [b] []"),
      listOf(true, true, true, true, false, false, false).map { step(it) })
    // back from the line after a change lands on that change
    Kernel.run { change { editor.navigate(new.text.line(8).fromChar) } }
    assertEquals("7 [b] [i]", step(false))
  }

  @Test
  fun `a change at the first and at the last line of a text, also after a rebuild`() {
    val new = doc("A\nb\nc")
    val old = doc("a\nb")
    val editor = inline(old, new)
    var screen = show(editor)
    // The strip for the changed first line comes right after that line, as the editor's second
    // child.
    assertEquals("interline", screen.children.single().children[1].kind)
    assertEquals(listOf("a") to listOf("c"), screen.strips() to screen.added())
    type(old, 2, 3, "x")
    screen = show(editor)
    assertEquals(listOf("a") to listOf("c"), screen.strips() to screen.added())
    // Undo on the added last line c drops it with its line break, leaving A and b.
    click(screen.find("c")!!.find("undo"))
    assertEquals("A\nb", new.text.toString())

    val cut = doc("a")
    val old2 = doc("a\nb")
    val editor2 = inline(old2, cut)
    // The old text is now a and y. The new text lacks that last line, so undo restores it.
    type(old2, 2, 3, "y")
    screen = show(editor2)
    assertEquals(listOf("a", "y"), screen.lines() + screen.strips())
    click(screen.find("undo"))
    assertEquals("a\ny", cut.text.toString())
  }

  @Test
  fun `changeDiffOnLine toggles the modal on its line`() {
    val new = doc("a\nB\nc\nd")
    val editor = inline(doc("a\nb\nc"), new)
    val diff = lookupOne(DocumentDiff::document, new)!!
    fun toggle(line: Long) = Kernel.run { change { changeDiffOnLine(diff, editor, line, true, ps) } }
    toggle(1); toggle(3)
    assertEquals(listOf<String>(), show(editor).strips())
    assertEquals(listOf<String>(), show(editor).added())
    // All modals start open, so the first two toggles close both and the next two reopen them.
    toggle(1); toggle(3)
    assertEquals(listOf("b"), show(editor).strips())
    assertEquals(listOf("d"), show(editor).added())
    assertNull(toggle(0))
    // next change onto an open change of two lines keeps it open
    val new2 = doc("a\nB\nC\nd")
    val editor2 = inline(doc("a\nb\nc\nd"), new2)
    val diff2 = lookupOne(DocumentDiff::document, new2)!!
    Kernel.run { change { diff2.lineStatusDiff = diff2.diff.fragments } }
    // Stepping onto the two-line change b,c keeps its single strip open.
    Kernel.run { selectNextChange(ps, diff2, editor2, true) }
    assertEquals(listOf("b\nc"), show(editor2).strips())
  }

  @Test
  fun `a missing old document closes every modal`() {
    val old = doc("a\nb\nc\n")
    val new = doc("a\nB\nc\nd\n")
    val editor = inline(old, new)
    val diff = lookupOne(DocumentDiff::document, new)!!
    // Deleting the old document removes the diff entity and every strip and marker.
    Kernel.run { change { delete(old) } }
    val screen = show(editor)
    assertEquals(listOf("a", "B", "c", "d", ""), screen.lines())
    assertEquals(listOf<String>() to listOf<String>(), screen.strips() to screen.added())
    assertTrue(!diff.exists())
  }

  @Test
  fun `createInlineDiffMarkup paints the line types`() {
    val text = doc("a\nbc\nd\n")
    val editor = Kernel.run { change { createEditor(text, emptyList()) } }
    Kernel.run { change { createInlineDiffMarkup(InlineDiff(listOf(InlineDiffLine(null),
      InlineDiffLine(DiffType.MODIFIED, inserts = listOf(TextRange(1, 2))), InlineDiffLine(DiffType.DELETED), InlineDiffLine(null))), editor) } }
    val markup = show(editor).findAll("markup").map { "${it.parent!!.label}: ${it.label}" }
    // Line entries map to text lines. The insert 1..2 on line bc, which starts at 2, paints 3 to
    // 4, and the deleted line d paints 5 to 7, its line break included.
    assertEquals(listOf("bc: diffAddedWord 3-4", "d: diffDeletedWord 5-7"), markup)
  }
}
