package fleet.diff.frontend

import andel.editor.replace
import andel.intervals.Intervals
import andel.lines.TextLinesLayout
import andel.text.Text
import andel.text.TextRange
import fleet.common.document.createScratch
import fleet.diff.SideBySideDiffFragmentType
import fleet.diff.ThreeSideDiff
import fleet.diff.ThreeSideDiffFragment
import fleet.diff.ThreeSideDiffSide
import fleet.diff.ijDiff
import fleet.frontend.Host
import fleet.frontend.editor.createEditor
import fleet.frontend.editor.edit
import fleet.kernel.Kernel
import fleet.kernel.change
import fleet.navigation.frontend.api.DiffLocation
import fleet.navigation.frontend.api.DiffSideLocation
import fleet.navigation.frontend.api.DiffSideLocationTitle
import fleet.navigation.frontend.api.diffTabTypeId
import noria.Node
import kotlin.test.Test
import kotlin.test.assertEquals

class DiffTabTest {
  /**
   * Each line's label with the first word of each markup label, which is the markup kind.
   */
  private fun Node.lines() = findAll("line").map { l -> l.label to l.findAll("markup").map { it.label.substringBefore(' ') } }
  private fun Node.tops() = findAll("line").map { (it.attrs["top"] as andel.lines.LineBasedHeight).value }

  @Test
  fun `diff tab of two texts shows aligned coloured sides and applies a chunk`() {
    Host.loadPlugin(DiffPlugin::class.java.name)
    val view = Kernel.run {
      Host.open(diffTabTypeId, DiffLocation("d",
        DiffSideLocation.Text(DiffSideLocationTitle.Text("L"), "a\nb\nc\n"),
        DiffSideLocation.Text(DiffSideLocationTitle.Text("R"), "a\nB\nB2\nc\nd\n")))
    }!!
    Kernel.awaitIdle()
    assertEquals("L - R", view.header.tooltipText)
    val (left, right) = Host.render(view).findAll("editor")
    assertEquals(listOf("a" to emptyList(), "b" to listOf("diffModifiedWord", "diffModified"), "c" to emptyList(), "" to emptyList()), left.lines())
    assertEquals(listOf("d" to listOf("diffAdded")), right.lines().filter { it.first == "d" })
    // Lines are 100 high. Left b grows to 200 against B and B2, and c to 200 against c and the
    // added d, so the left tops are 0, 100, 300 and 500.
    assertEquals(listOf(0L, 100, 300, 500), left.tops())
    assertEquals(listOf(0L, 100, 200, 300, 400, 500), right.tops())
    // The left side has one spacer; once d is copied over it has none.
    assertEquals(1, left.findAll("spacer").size)
    // copy the added "d" into the left side
    right.findAll("line").single { it.label == "d" }.find("vcs.applyRight")!!.click()
    Kernel.awaitIdle()
    assertEquals("a\nb\nc\nd\n", (view.entity as DiffTab).leftEditor.document.text.charSequence().toString())
    val (left2, right2) = Host.render(view).findAll("editor")
    assertEquals(0, left2.findAll("spacer").size)
    assertEquals(listOf("d" to emptyList()), right2.lines().filter { it.first == "d" })
  }

  /** Tops and heights of each line of one side laid out against the other. */
  private fun layout(left: String, right: String, ourLeft: Boolean): List<Pair<Long, Long>> {
    val (l, r) = Text.makeText(left) to Text.makeText(right)
    val diff = ijDiff(l, r)
    val (our, their) = if (ourLeft) l to r else r to l
    val (ourReader, theirReader) = if (ourLeft) leftDiffReader(diff) to rightDiffReader(diff) else rightDiffReader(diff) to leftDiffReader(diff)
    // Only our side's lines are returned; the other sides decide the padding.
    return DiffSideLinesLayout(TextLinesLayout(our), our, ourReader, listOf(Triple(their, TextLinesLayout(their), theirReader)))
      .lines(0).map { it.lineTop.value to it.lineHeight.value }.toList()
  }

  @Test
  fun `the shorter side is padded so lines stay aligned`() {
    // added block: the line before it grows by the block's height (the first line when the block starts the text)
    assertEquals(listOf(0L to 300L, 300L to 100L), layout("a\nc", "a\nb1\nb2\nc", ourLeft = true))
    assertEquals(listOf(0L to 200L, 200L to 100L), layout("c\nd", "x\nc\nd", ourLeft = true))
    // The longer side keeps plain 100-high lines.
    assertEquals(listOf(0L to 100L, 100L to 100L, 200L to 100L, 300L to 100L), layout("a\nc", "a\nb1\nb2\nc", ourLeft = false))
    // deleted block: the other side is padded the same way
    assertEquals(listOf(0L to 200L, 200L to 100L), layout("a\nx\nc", "a\nc", ourLeft = false))
    // modified block of unequal lengths: the lines after it move down by the difference
    assertEquals(listOf(0L to 100L, 100L to 100L, 400L to 100L), layout("a\nb\nc", "a\nB1\nB2\nB3\nc", ourLeft = true))
    // The longer side of a modified block is not padded.
    assertEquals(listOf(0L to 100L, 100L to 100L, 200L to 100L, 300L to 100L, 400L to 100L), layout("a\nb\nc", "a\nB1\nB2\nB3\nc", ourLeft = false))
  }

  @Test
  fun `diff slices keep context around changes and join close or expanded ones`() {
    // Ranges that share an end merge. 0..2 and 3..4 only touch, so they merge only with
    // mergeNeighbours.
    assertEquals(listOf(0L..4L, 6L..7L), listOf(0L..2L, 2L..4L, 6L..7L).joinIntersection())
    assertEquals(listOf(0L..2L, 3L..4L), listOf(0L..2L, 3L..4L).joinIntersection())
    assertEquals(listOf(0L..4L, 6L..7L), listOf(0L..2L, 3L..4L, 6L..7L).joinIntersection(mergeNeighbours = true))

    // 20 one-letter lines: line i starts at 2i
    val base = (0 until 20).map { ('a' + it).toString() }
    fun slices(changed: List<Int>, expanded: List<LongRange> = emptyList()): List<LongRange> {
      val left = Text.makeText(base.joinToString("\n"))
      val right = Text.makeText(base.mapIndexed { i, s -> if (i in changed) "$s$s" else s }.joinToString("\n"))
      return buildDiffSlices(leftDiffReader(ijDiff(left, right)), left, left.lines(false), DiffContext, expanded)
    }
    // line 1 changed: lines 0..5 (3 lines of context after the change, clamped at the start)
    assertEquals(listOf(0L..11L, 39L..39L), slices(listOf(1)))
    // lines 5 and 15: two slices with a hidden gap between them, and sentinels at both ends
    assertEquals(listOf(0L..0L, 4L..19L, 24L..39L), slices(listOf(5, 15)))
    // lines 5 and 12: 2..9 and 9..16 intersect; lines 5 and 13: 2..9 and 10..17 are neighbours; both merge
    assertEquals(listOf(0L..0L, 4L..33L, 39L..39L), slices(listOf(5, 12)))
    assertEquals(listOf(0L..0L, 4L..35L, 39L..39L), slices(listOf(5, 13)))
    // an expanded range over the gap joins the slices around it
    assertEquals(listOf(0L..0L, 4L..39L), slices(listOf(5, 15), expanded = listOf(19L..24L)))
    assertEquals(listOf(0L..19L, 24L..39L), slices(listOf(5, 15), expanded = listOf(0L..4L)))
    // an edit of the document moves the expanded ranges with the text
    val doc = Kernel.run { change { createScratch("abc\n", "x", true, null).document } }
    val holder = Kernel.run { change { val e = createEditor(doc, emptyList())
      new(DiffExpansionHolder::class) { document = doc; editor = e; expanded = Intervals.fromSingle(0L, TextRange(1, 3), false, false, Unit) } } }
    Kernel.run { change { holder.editor.edit(this) { document.replace(TextRange(0, 0), "xy") } } }
    // Inserting two chars before the range [1, 3) shifts it to [3, 5).
    assertEquals(listOf(3L to 5L), holder.expanded.asIterable().map { it.from to it.to })
  }

  @Test
  fun `fragment markup colours each side by kind and by word`() {
    fun markup(left: String, right: String): Pair<List<String>, List<String>> {
      val (l, r) = Text.makeText(left) to Text.makeText(right)
      val diff = ijDiff(l, r)
      val (lr, rr) = leftDiffReader(diff) to rightDiffReader(diff)
      fun show(t: Text, m: andel.intervals.Intervals<Long, *>) =
        m.query(0, t.charsCount()).map { "${it.data} " + t.charSequence().substring(it.from.toInt(), it.to.toInt()) }.sorted().toList()
      return show(l, leftDiffMarkup(lr, rr, l)) to show(r, rightDiffMarkup(rr, lr, r))
    }
    assertEquals(listOf("diffDeleted x") to emptyList(), markup("a\nx\nb", "a\nb"))
    assertEquals(emptyList<String>() to listOf("diffAdded x"), markup("a\nb", "a\nx\nb"))
    assertEquals(listOf("diffModified old word", "diffModifiedWord old") to listOf("diffModified new word", "diffModifiedWord new"),
      markup("a\nold word\nb", "a\nnew word\nb"))
    // a word only on one side: coloured there, an empty marker on the other
    assertEquals(listOf("diffAddedEmpty ", "diffModified p q") to listOf("diffAddedWord x ", "diffModified p x q"), markup("p q", "p x q"))
    assertEquals(listOf("diffDeletedWord x ", "diffModified p x q") to listOf("diffDeletedEmpty ", "diffModified p q"), markup("p x q", "p q"))
    // three-way: lines that the middle (base) side lacks are added, lines that a side lacks are deleted
    val threeWay = ThreeSideDiff(listOf(ThreeSideDiffFragment(Triple(0, 0, 0), Triple(1, 0, 1)), ThreeSideDiffFragment(Triple(1, 1, 1), Triple(0, 1, 0))))
    assertEquals(listOf(SideBySideDiffFragmentType.ADDED, SideBySideDiffFragmentType.DELETED),
      (0..1).map { threeSideDiffReader(threeWay, ThreeSideDiffSide.LEFT).fragmentType(it) })
  }
}
