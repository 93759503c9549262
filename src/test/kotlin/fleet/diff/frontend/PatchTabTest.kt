/*
 * Tests the diff plugin's patch tab by opening it from lists of PatchDelta before/after texts,
 * rendering it on the host's text screen and checking the rendered tree, the tab's changes, the
 * notification that opens it and the PatchEntryBuilder cases. The helpers open, settle and
 * clickPlaque share the global Host and Kernel state, and open must run before any render because
 * it loads the plugin and shows the tab. Each click or entity change is followed by
 * Kernel.awaitIdle, so the work it launches finishes before the assertions read the screen or the
 * entities.
 */
package fleet.diff.frontend

import andel.text.LineEnding
import andel.text.Text
import androidx.compose.ui.graphics.Color
import com.jetbrains.rhizomedb.entities
import fleet.api.workspace.document.UndoApi.PatchDelta
import fleet.compose.theme.theme
import fleet.diff.ijDiff
import fleet.frontend.Host
import fleet.frontend.VcsStatus
import fleet.frontend.editor.navigate
import fleet.frontend.editor.undo.CrossFileNotificationInfoEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.NavigationCaretPosition.LineColumn
import fleet.frontend.notifications.NotificationEntity
import fleet.kernel.Kernel
import fleet.kernel.change
import java.nio.file.Files
import kotlin.test.*

class PatchTabTest {
  // Loads the diff plugin, shows a tab named "P" in Host.window with the deltas in order, and
  // returns the tab; single() throws if any other tab is already open.
  private fun open(vararg patches: PatchDelta): PatchTabEntity {
    Host.loadPlugin(DiffPlugin::class.java.name)
    Kernel.run { showPatchTab("P", ShowOpts(windowEntity = Host.window), patches.toList()) }
    return Host.tabs.single() as PatchTabEntity
  }

  /** Renders until the editors and diffs launched by a frame are in place. */
  private fun settle(tab: PatchTabEntity) = repeat(3) { Host.renderEntity(tab); Kernel.awaitIdle() }.let { Host.renderEntity(tab) }

  // Clicks the first Clickable that has a descendant labelled exactly name, toggling that file's
  // plaque, then waits so the toggle is applied before the next render.
  private fun clickPlaque(tab: PatchTabEntity, name: String) {
    Host.renderEntity(tab).findAll("Clickable").first { it.find(name)?.label == name }.click()
    Kernel.awaitIdle()
  }

  @Test
  fun patchTabShowsEachKindOfDeltaExpanded() {
    // Covers one delta of each kind: a changed text, an added file (null before), a removed file
    // (null after) and an identical pair.
    val tab = open(PatchDelta(Host.file("mod.txt"), "a\nb\nc\n", "a\nB\nc\n"), PatchDelta(Host.file("add.txt"), null, "new\n"),
                   PatchDelta(Host.file("rem.txt"), "old\n", null), PatchDelta(Host.file("same.txt"), "x\n", "x\n"))
    // Every plaque starts collapsed here, so one click on each expands all four before settle lets
    // their editors appear.
    listOf("mod.txt", "add.txt", "rem.txt", "same.txt").forEach { clickPlaque(tab, it) }
    val screen = settle(tab)
    // Keys each list item by its first Text label, which is the file name.
    val items = screen.findAll("ListItem").associateBy { it.findAll("Text").first().label }
    val split = items.getValue("mod.txt").findAll("Split").single()
    // The trailing newline of "a\nb\nc\n" gives a fourth, empty line on each side.
    assertEquals(listOf("a", "b", "c", ""), split.children[0].findAll("line").map { it.label })
    assertEquals(listOf("a", "B", "c", ""), split.children[1].findAll("line").map { it.label })
    fun background(name: String) = items.getValue(name).walk().flatMap { it.modifier["background"] }.toList()
    assertTrue(Color("diffAdded") in background("add.txt") && items.getValue("add.txt").find("new")!!.kind == "line")
    assertTrue(Color("diffDeleted") in background("rem.txt") && items.getValue("rem.txt").find("old")!!.kind == "line")
    assertNotNull(items.getValue("same.txt").find("Content is identical"))
    // A second click on the same plaque collapses it again, so the identical-content notice is
    // gone.
    clickPlaque(tab, "same.txt")
    assertNull(Host.renderEntity(tab).find("Content is identical"))
  }

  @Test
  fun showDiffOfFinishedNotificationOpensPatchTab() {
    Host.loadPlugin(DiffPlugin::class.java.name)
    Host.undoPatches += PatchDelta(Host.file("u.txt"), "1\n", "2\n")
    // Creates two entities in one change: ctx has problems p1 and p2, and plain has none.
    val (ctx, plain) = Kernel.run { change { listOf(listOf("p1", "p2"), emptyList()).map { p -> new(CrossFileNotificationInfoEntity::class) {
      caption = "Undo"; message = "msg"; fullCaption = "Undo rename"; problems = p; finished = false; globalUndoLogRef = "r" } } } }
    fun notification(e: CrossFileNotificationInfoEntity) = entities(NotificationEntity::class).singleOrNull { it.payload == e.eid }
    val n = notification(ctx)!!
    // The problems are appended to the message after a "Problems:" line, one per line, and plain's
    // description is only the message.
    assertEquals("Undo" to "msg\nProblems:\np1\np2", n.caption to n.description)
    assertEquals("msg", notification(plain)!!.description)
    assertNull(n.primaryAction)
    // The "Show Diff" action appears only once finished becomes true.
    Kernel.run { change { ctx.finished = true } }
    assertEquals("Show Diff", n.primaryAction?.text)
    Host.click(n)
    Kernel.awaitIdle()
    // Clicking the notification opens a patch tab built from Host.undoPatches and named by
    // fullCaption rather than caption.
    val tab = Host.tabs.single() as PatchTabEntity
    assertEquals("Undo rename", tab.displayName)
    assertEquals(listOf(VcsStatus.Modified), tab.changes.map { it.vcsStatus })
    // Deleting the info entity also removes its notification.
    Kernel.run { change { delete(ctx) } }
    assertNull(notification(ctx))
  }

  @Test
  fun deltaStatusFollowsPatchTexts() {
    // "none" has neither text and the last delta has no path, so neither shows up in changes, and
    // the other three keep their order.
    val tab = open(PatchDelta(Host.file("m"), "a", "b"), PatchDelta(Host.file("r"), "a", null), PatchDelta(Host.file("a"), null, "b"),
                   PatchDelta(Host.file("none"), null, null), PatchDelta(null, "a", "b"))
    assertEquals(listOf("m" to VcsStatus.Modified, "r" to VcsStatus.Removed, "a" to VcsStatus.Added),
                 tab.changes.map { it.path.path.name to it.vcsStatus })
  }

  @Test
  fun plaquesSortInNaturalOrderAndScrollTargetIsUsedOnce() {
    // Natural order puts "file2" before "file10", so the plaques read b, file1, file2, file10.
    val tab = open(*listOf("file10", "b", "file2", "file1").map { PatchDelta(Host.file(it), null, "x") }.toTypedArray())
    Kernel.run { change { with(tab.expandedMap) { expand(listOf(Host.file("file2"))) } } }
    val screen = Host.renderEntity(tab)
    assertEquals(listOf("b", "file1", "file2", "file10"), screen.findAll("Clickable").map { it.findAll("Text").first().label })
    Kernel.awaitIdle()
    assertTrue(tab.expandedMap.isExpanded(Host.file("file2")))
    // After one render the scroll target has been used and cleared, while file2 stays expanded.
    assertNull(tab.expandedMap.scrollPosition())
  }

  @Test
  fun patchEntryBuilderCases() {
    Host.loadPlugin(DiffPlugin::class.java.name)
    // Builds a diff editor entity for text and renders once to capture its DiffSideEditor.
    fun side(text: String): DiffSideEditor {
      val entity = Kernel.run { change { createDiffEditorEntity(Host.pluginScope, Host.window, text, Host.file("f"), Text.makeText(text)) } }
      lateinit var editor: DiffSideEditor
      Host.render { editor = editorForDiff(Host.pluginScope, entity, theme) }
      return editor
    }
    val (l, r, crlf) = listOf("a\nb\n", "a\nB\n", "a\r\nb\r\n").map(::side)
    val b = PatchEntryBuilder()
    // With renderable = false the result is NotRenderable, even though both sides exist.
    assertSame(PatchEntry.NotRenderable, b.build(l, r, null, renderable = false))
    // Without a diff, no sides give null, a single side gives OneSide (Added or Removed), and two
    // sides give null.
    assertNull(b.build(null, null, null, true))
    assertEquals(PatchEntry.OneSide(r, VcsStatus.Added), b.build(null, r, null, true))
    assertEquals(PatchEntry.OneSide(l, VcsStatus.Removed), b.build(l, null, null, true))
    assertNull(b.build(l, r, null, true))
    // "a\n" against "a\n" has no changes, so the entry is Identical with the line endings of crlf
    // (CRLF) and l (LF).
    val same = b.build(crlf, l, ijDiff(Text.makeText("a\n"), Text.makeText("a\n")), true)
    assertEquals(PatchEntry.Identical(LineEnding.CRLF, LineEnding.LF), same)
    val diff = assertIs<PatchEntry.Diff>(b.build(l, r, ijDiff(l.data.text, r.data.text), true))
    assertEquals(listOf("a\nb\n", "a\nB\n"), listOf(diff.left, diff.right).map { it.data.text.charSequence().toString() })
    assertNotNull(Host.render { patchEntryView(PatchEntry.NotRenderable) }.find("Diff is not renderable"))
    // Different line endings add a "LineEndings CRLF LF" header before the notice, and equal
    // endings show only the notice.
    val texts = Host.render { patchEntryView(same!!) }.findAll("Text").map { it.label }
    assertEquals(listOf("LineEndings", "CRLF", "LF", "Content is identical"), texts)
    assertEquals(listOf("Content is identical"), Host.render { patchEntryView(PatchEntry.Identical(LineEnding.LF, LineEnding.LF)) }.findAll("Text").map { it.label })
  }

  @Test
  fun navigationParametersOfDeltas() {
    // The m, a and r files are written so their working copies can load, and gone.txt is never
    // written.
    Host.workspace = Files.createTempDirectory("patch")
    listOf("m.txt" to "a\nB\nc\nd\n", "a.txt" to "q\n", "r.txt" to "z\n").forEach { (n, t) -> Files.writeString(Host.workspace.resolve(n), t) }
    val tab = open(PatchDelta(Host.file("m.txt"), "a\nb\nc\n", "a\nB\nc\nd\n"), PatchDelta(Host.file("a.txt"), null, "q\n"),
                   PatchDelta(Host.file("r.txt"), "z\n", null), PatchDelta(Host.file("gone.txt"), null, "q\n"))
    fun line(d: Delta, editor: fleet.common.document.EditorEntity? = null) =
      Kernel.run { deltaNavigationParameters(d, editor) }?.let { ((it.location as EditorLocation).lineColumn.single() as LineColumn).line }
    val (m, a, r, gone) = tab.changes
    assertEquals(listOf(1, 0, 0, null), listOf(line(m), line(a), line(r), line(gone)))
    val workingCopy = Kernel.run { loadWorkingCopyEditor(m.path)!!.also { change { it.navigate(6) } } }
    assertEquals(3, line(m, workingCopy))
    val other = Kernel.run { change { createDiffEditorEntity(Host.pluginScope, Host.window, "o", m.path, Text.makeText("x\na\nb\nc\n")).editor.also { it.navigate(6) } } }
    assertEquals(2, line(m, other))
  }
}
