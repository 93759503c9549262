/*
 * Builds one side of a side-by-side diff editor from fragment readers. It collapses unchanged text
 * into context slices, lines its layout up with the other sides, and adds interlines, highlight
 * markup and gutter widgets. diffEditor is the entry point: it joins slicing (slice,
 * collapseInterlines), alignment stubs (stubInterlines) and a sliced line layout into a copied
 * editor. The markup, interline and widget helpers walk fragment indices 0 until fragmentCounts()
 * on our reader and read the same index from their readers, so a fragment index means the same
 * change on every side.
 */
package fleet.diff.frontend

import andel.intervals.Interval
import andel.intervals.Intervals
import andel.intervals.plus
import andel.lines.GutterWidget
import andel.lines.Interline
import andel.lines.Interline.Binding
import andel.lines.LineBasedHeight
import andel.lines.slice
import andel.text.Text
import andel.text.TextLines

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookupOne

import fleet.common.document.EditorEntity
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragmentType
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.ui.editor.EditorEntityKey
import fleet.frontend.ui.editor.toEditorSettingsKey
import fleet.util.incrementAndGet

import kotlin.ranges.LongRange

import noria.model.editorScheme
import noria.model.components.editor.MarkupData
import noria.model.components.editor.TextAttributesKey
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.PaintCurrentLine

/**
 * Lines of context passed to buildDiffSlices around each change when unchanged text is collapsed.
 */
internal const val DiffContext = 3L

internal fun assoc(left: DiffSideEditor, right: DiffSideEditor): DiffSideEditor =
  assoc(left, listOf(right))

/**
 * Their data comes first and our data last under DiffSideEditorsDataKey; for example, assoc(left,
 * right) stores [right.data, left.data] in left's meta.
 */
internal fun assoc(our: DiffSideEditor, theirs: List<DiffSideEditor>): DiffSideEditor =
  our.copy(data = our.data.copy(meta = our.data.meta.assoc(DiffSideEditorsDataKey, theirs.map { it.data } + our.data)))

internal fun diffEditor(our: DiffSideEditorWithReader, their: DiffSideEditorWithReader, withCollapsed: Boolean = true, renderCollapseInterline: Boolean = false): DiffSideEditor {
  return diffEditor(
    our,
    listOf(their),
    withCollapsed,
    renderCollapseInterline
  )
}

internal fun diffEditor(our: DiffSideEditorWithReader, their: List<DiffSideEditorWithReader>, withCollapsed: Boolean, renderCollapseInterline: Boolean): DiffSideEditor {
  val ourData = our.editor.data
  // Without collapsing, SliceInfo.singleSlice over the whole text is used instead of computing
  // context slices.
  val sliceInfo = if (withCollapsed) slice(ourData, our.reader) else SliceInfo.singleSlice(ourData.text)
  val sideLinesLayout: DiffSideLinesLayout = DiffSideLinesLayout(ourData.linesLayout, ourData.text, our.reader, their.map { Triple(it.editor.data.text, it.editor.data.linesLayout, it.reader) })
  val extendedLines = sideLinesLayout.extendedLines()
  // Their index order must match the theirIndex values in extendedLines, since stubInterlines
  // indexes this list with them.
  val stubInterlines = stubInterlines(extendedLines, their.map { it.editor.data })
  val collapseInterlines = collapseInterlines(sliceInfo, renderCollapseInterline)

  // Existing interlines are kept and the collapse and stub interlines are added to them.
  // showLineStatus is on only when a gutterExtender exists. The layout is sliced with one line of
  // padding, applied at the first and last slice only when SliceInfo asks for it.
  return our.editor.copy(
    data = our.editor.data.copy(
      interlines = our.editor.data.interlines + collapseInterlines + stubInterlines,
      settings = ourData.settings.assoc(EditorRenderingSettingsKeys.showLineStatus.toEditorSettingsKey(), our.editor.gutterExtender != null),
      meta = our.editor.data.meta.assoc(PaintCurrentLine, true),
      linesLayout = sideLinesLayout.slice(sliceInfo.slices, slicePadding, sliceInfo.padFirst, sliceInfo.padLast)
    )
  )
}

private val slicePadding = LineBasedHeight.ONE_LINE

internal fun leftDiffMarkup(ourReader: DiffFragmentReader, theirReader: DiffFragmentReader, text: Text): Intervals<Long, MarkupData> =
  diffMarkup(ourReader, listOf(theirReader), text, leftMarkupColors)

internal fun rightDiffMarkup(ourReader: DiffFragmentReader, theirReader: DiffFragmentReader, text: Text): Intervals<Long, MarkupData> =
  diffMarkup(ourReader, listOf(theirReader), text, rightMarkupColors)

/**
 * Fragments with zero lines on our side are skipped, so a change that exists only on their side
 * gets no markup in this editor.
 */
internal fun diffMarkup(ourReader: DiffFragmentReader, theirReaders: List<DiffFragmentReader>, text: Text, colors: MarkupColors): Intervals<Long, MarkupData> =
  Intervals.droppingCollapsed<Long, Void?>().fromIntervals(
    (0 until ourReader.fragmentCounts()).asSequence()
      .filter { ourReader.lineCount(it) > 0 }
      .map { fragmentMarkup(ourReader, theirReaders, it, text, colors) }
      .flatten()
      .toList()
  )

/**
 * The fragment is colored onlyOurFragment when every counterpart has zero lines at this index, and
 * notOnlyOurFragment otherwise. With an empty theirReaders list, all() is true, so it counts as
 * our-only.
 */
internal fun fragmentMarkup(ourReader: DiffFragmentReader, theirReaders: List<DiffFragmentReader>, fragmentIndex: Int, text: Text, colors: MarkupColors): List<Interval<Long, MarkupData>> {
  val fragmentHighlight =
    if (theirReaders.all { it.lineCount(fragmentIndex) == 0 }) colors.onlyOurFragment
    else colors.notOnlyOurFragment

  val paintIntervals = mutableListOf<Interval<Long, MarkupData>>()
  // This id is drawn before the word ids, but the interval is appended after them.
  val fragmentPaintInterval = Interval(EditorLayoutEntity.nextId.incrementAndGet(), ourReader.paintRange(fragmentIndex, text), false, false, fragmentHighlight)
  // Only MODIFIED fragments get word-level highlights; each word range of ours is paired by
  // position i with their i-th range, so their lists must be at least as long as ours.
  if (ourReader.fragmentType(fragmentIndex) == SideBySideDiffFragmentType.MODIFIED) {
    val ourMovedAst = ourReader.wordIsMovedAst(fragmentIndex)
    val theirRanges = theirReaders.map { it.wordRanges(fragmentIndex) }
    val wordHighlights = ourReader.wordRanges(fragmentIndex).mapIndexed { i, it ->
      val wordHighlight = if (it.isEmpty())
        colors.onlyTheirWord
      else if (theirRanges.all { it[i].isEmpty() })
        colors.onlyOurWord
      else if (ourMovedAst?.get(i) == true)
      // color for moved ast nodes
        editorScheme.diffAddedWord
      else
        colors.notOnlyOurWord

      Interval(EditorLayoutEntity.nextId.incrementAndGet(), it, false, false, wordHighlight)
    }
    paintIntervals.addAll(wordHighlights)
  }
  // The whole-fragment interval goes last in the list, after any word intervals.
  paintIntervals.add(fragmentPaintInterval)
  return paintIntervals
}

internal fun gutterWidgets(
  ourReader: DiffFragmentReader,
  theirReader: DiffFragmentReader,
  text: Text,
  editor: EditorEntity,
  filter: (SideBySideDiffFragmentType) -> Boolean,
  widgetBuilder: (ApplyChunk) -> GutterWidget,
): Intervals<Long, GutterWidget> {
  // Read-only documents get no apply widgets.
  if (!editor.document.writable)
    return Intervals.empty()
  // Each fragment that passes filter gets a widget built from an ApplyChunk, which pairs our edit
  // range with their edit range in the target editor.
  return Intervals.droppingCollapsed<Long, Void?>().fromIntervals((0 until ourReader.fragmentCounts()).asSequence()
    .filter { filter(ourReader.fragmentType(it)) }
    .map { gutterWidgetInterval(ourReader, it, text, widgetBuilder(buildChunk(ourReader, theirReader, it, text, editor))) }.toList())
}

internal fun gutterWidgetInterval(reader: DiffFragmentReader, index: Int, text: Text, widget: GutterWidget): Interval<Long, GutterWidget> {
  // The interval is zero-width at the start of the fragment's first line, so the widget anchors to
  // that line.
  val from = fromChar(reader.startLine(index), text.lines(), text)
  return Interval(EditorLayoutEntity.nextId.incrementAndGet(), from, from, false, false, widget)
}

internal fun buildChunk(fromReader: DiffFragmentReader, toReader: DiffFragmentReader, index: Int, fromText: Text, toEditor: EditorEntity, cleanup: ((ChangeScope) -> Unit)? = null): ApplyChunk =
  ApplyChunk(fromReader.editRange(index, fromText), toReader.editRange(index, toEditor.document.text), fromText, toEditor, cleanup)

/**
 * Covers only ADDED fragments; widgetBuilder receives the fragment index, not a chunk.
 */
internal fun addedInterlines(ourReader: DiffFragmentReader, theirReader: DiffFragmentReader, text: Text, widgetBuilder: ((Int) -> GutterWidget)? = null): Intervals<Long, Interline> {
  return Intervals.droppingCollapsed<Long, Void?>().fromIntervals((0 until ourReader.fragmentCounts()).asSequence()
    .filter { ourReader.fragmentType(it) == SideBySideDiffFragmentType.ADDED }
    .map { diffFragmentInterline(ourReader, listOf(theirReader), it, text, editorScheme.diffAdded, widgetBuilder?.invoke(it)) }.toList())
}

/**
 * Same as addedInterlines, but for DELETED fragments with the deleted color.
 */
internal fun deletedInterlines(ourReader: DiffFragmentReader, theirReader: DiffFragmentReader, text: Text, widgetBuilder: ((Int) -> GutterWidget)? = null): Intervals<Long, Interline> {
  return Intervals.droppingCollapsed<Long, Void?>().fromIntervals((0 until ourReader.fragmentCounts()).asSequence()
    .filter { ourReader.fragmentType(it) == SideBySideDiffFragmentType.DELETED }
    .map { diffFragmentInterline(ourReader, listOf(theirReader), it, text, editorScheme.diffDeleted, widgetBuilder?.invoke(it)) }.toList())
}

internal fun diffFragmentInterline(ourReader: DiffFragmentReader, theirReaders: List<DiffFragmentReader>, fragmentIndex: Int, text: Text, color: TextAttributesKey, widget: GutterWidget? = null): Interval<Long, Interline> {
  val line = ourReader.startLine(fragmentIndex)
  // height matches the tallest counterpart fragment
  return Interval(EditorLayoutEntity.nextId.incrementAndGet(), ourReader.paintRange(fragmentIndex, text), false, false, DiffFragmentInterline(LineBasedHeight((theirReaders.maxOfOrNull { it.lineCount(fragmentIndex) } ?: 0) * LineBasedHeight.ONE_LINE.value), if (line > 0) Binding.BelowLine else Binding.AboveLine, color, widget))
}

/**
 * For each line of ours that needs extending, this finds their line holding theirLineStart and
 * mirrors each interline on it as a transparent zero-width interline at our line start, with the
 * same height and binding. Diff interlines are filtered out so that diff-generated spacing is not
 * copied back and forth.
 */
private fun stubInterlines(lines: List<DiffSideLinesLayout.LineToExtend>, theirEditorsData: List<EditorData>): Intervals<Long, Interline> =
  Intervals.droppingCollapsed<Long, Interline>().fromIntervals(lines
    .flatMap { line ->
      val theirEditorData = theirEditorsData[line.theirIndex]
      val theirLine = theirEditorData.text.lineAtCharOffset(line.theirLineStart)
      theirEditorData.interlines.query(theirLine.fromChar, theirLine.toCharExcludingSeparator)
        .filterNot { it.data is DiffFragmentInterline || it.data is DiffInterline }
        .map { interval ->
          Interval(
            EditorLayoutEntity.nextId.incrementAndGet(),
            line.ourLineStart,
            line.ourLineStart,
            false,
            false,
            DiffFragmentInterline(interval.data.height, interval.data.binding, editorScheme.transparent)
          )
        }
    })

/**
 * Each slice gets a collapse interline above it, keyed by its slice index. The first one is left
 * out when padFirst is false, because nothing is hidden above the first slice. For example, 3
 * slices with padFirst false and padLast true give ids 1, 2 and 3.
 */
private fun collapseInterlines(sliceInfo: SliceInfo, render: Boolean): Intervals<Long, Interline> =
  if (sliceInfo.slices.isEmpty()) Intervals.empty()
  else Intervals.droppingCollapsed<Long, Interline>().fromIntervals(
    sliceInfo.slices.mapIndexed { id: Int, range: LongRange ->
      if (!sliceInfo.padFirst && id == 0) null
      else Interval(id.toLong(), range.first, range.last, false, false, CollapseInterline(Binding.AboveLine, render, id))
    }.filterNotNull().toMutableList()
      .also { list ->
        val last = sliceInfo.slices.last()
        // The trailing interline binds below the last slice and takes id slices.size so that it
        // does not clash with the slice ids.
        if (sliceInfo.padLast) list.add(Interval(sliceInfo.slices.size.toLong(), last.first, last.last, false, false, CollapseInterline(Binding.BelowLine, render, sliceInfo.slices.size)))
      }
  )

/**
 * On the left side, our-only content reads as a deletion and their-only words as empty additions.
 */
private val leftMarkupColors =
  MarkupColors(
    onlyOurFragment = editorScheme.diffDeleted,
    notOnlyOurFragment = editorScheme.diffModified,
    onlyOurWord = editorScheme.diffDeletedWord,
    onlyTheirWord = editorScheme.diffAddedEmpty,
    notOnlyOurWord = editorScheme.diffModifiedWord
  )

/**
 * On the right side, the mirror image holds: our-only content reads as an addition.
 */
private val rightMarkupColors =
  MarkupColors(
    onlyOurFragment = editorScheme.diffAdded,
    notOnlyOurFragment = editorScheme.diffModified,
    onlyOurWord = editorScheme.diffAddedWord,
    onlyTheirWord = editorScheme.diffDeletedEmpty,
    notOnlyOurWord = editorScheme.diffModifiedWord
  )

internal fun patchEntry(left: DiffSideEditor?, right: DiffSideEditor?, diff: SideBySideDiff?, renderable: Boolean = true): PatchEntry? {
  return PatchEntryBuilder().build(left, right, diff, renderable)
}

private fun slice(editorData: EditorData, reader: DiffFragmentReader): SliceInfo {
  val ourTextLines = editorData.text.lines(false)
  val ourEditor = editorData.meta[EditorEntityKey]
  // Expanded ranges come from the DiffExpansionHolder linked to this editor entity; with no entity
  // or no holder, nothing is expanded.
  val expanded = ourEditor?.let { lookupOne(DiffExpansionHolder::editor, it) }?.expanded
    ?.asIterable()?.map { LongRange(it.from, it.to) } ?: listOf()
  val slices = buildDiffSlices(reader, editorData.text, ourTextLines, DiffContext, expanded)
  return SliceInfo(slices, shouldPadFirst(slices, ourTextLines), shouldPadLast(slices, ourTextLines))
}

/**
 * Padding is needed when the first slice starts after the first line, because hidden text precedes
 * it; with no slices this is false.
 */
internal fun shouldPadFirst(slices: List<LongRange>, lines: TextLines): Boolean =
  slices.firstOrNull()?.let {
    !lines.atCharOffset(it.first).isFirstLine
  } ?: false

/**
 * The mirror check for the end: padding is needed when the last slice ends before the last line.
 */
internal fun shouldPadLast(slices: List<LongRange>, lines: TextLines): Boolean =
  slices.lastOrNull()?.let {
    !lines.atCharOffset(it.last).isLastLine
  } ?: false
