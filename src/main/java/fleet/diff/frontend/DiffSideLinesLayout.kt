package fleet.diff.frontend

import andel.lines.Line
import andel.lines.LineBasedHeight
import andel.lines.LinesLayout
import andel.lines.max
import andel.text.Text

/**
 * Presents linesLayout's lines with their tops and heights stretched so that they stay aligned
 * with the lines of one or more other texts. All the stretching is worked out once in init, by
 * walking our lines and each of theirs in step, fragment by fragment. The results are two
 * offset-keyed maps that toMyLine applies to every line it returns.
 */
class DiffSideLinesLayout(
    private val linesLayout: LinesLayout,
    text: Text,
    ourReader: DiffFragmentReader,
    theirs: List<Triple<Text, LinesLayout, DiffFragmentReader>>
) : LinesLayout {
    /**
     * Records a line of ours that was padded below its first part because a line in
     * theirs[theirIndex] has a taller first part; both lines are identified by their start
     * offsets.
     */
    data class LineToExtend(val ourLineStart: Long, val theirIndex: Int, val theirLineStart: Long)

    /**
     * Padding accumulated so far, keyed by the start offset of a line part; it is added to the
     * lineTop of the line whose from matches the key.
     */
    private val topOffsets = HashMap<Long, LineBasedHeight>()
    /**
     * Extra height keyed by an end offset; it is added to the lineHeight of the line whose to
     * matches the key, and repeated padding at one key is summed.
     */
    private val heightDiffs = HashMap<Long, LineBasedHeight>()
    private val linesToExtend = ArrayList<LineToExtend>()

    init {
        val ourIterator = LinesIterator(text, linesLayout, ourReader)
        val theirIterators = theirs.map {(text, layout, reader) -> LinesIterator(text, layout, reader) }
        var fragmentIdx = 0

        var dtop = LineBasedHeight.ZERO
        /**
         * Each pass consumes at most one plain line from each iterator, plus any whole fragment
         * handled in the branches below, so the loop ends once every iterator is drained.
         */
        while (ourIterator.hasNext() || theirIterators.any { it.hasNext() }) {
            while (ourIterator.hasNext() && ourIterator.skippedFragment(fragmentIdx)) {
                fragmentIdx += 1
            }
            if (ourIterator.isAtLineAfterFragment(fragmentIdx)) {
                // find max height diff in current fragment
                var maxLinesDh = LineBasedHeight.ZERO
                theirIterators.forEach { iterator ->
                    var dh = LineBasedHeight.ZERO
                    // Sums the height of their lines inside the current fragment, leaving the
                    // iterator at the first line after it.
                    while (iterator.hasNext() && !iterator.isAtLineAfterFragment(fragmentIdx)) {
                        val line = iterator.next()
                        dh += line.lineHeight
                    }
                    maxLinesDh = max(maxLinesDh, dh)
                }
                if (ourReader.lineCount(fragmentIdx) == 0) {
                    // add empty fragment
                    val pos = if (!ourIterator.hasNext()) {
                        text.charsCount()
                    } else {
                        val line = ourIterator.peek()
                        if (line.lineIdx == 0) {
                            line.to
                        } else {
                            line.from
                        }
                    }
                    heightDiffs[pos] = heightDiffs.getOrElse(pos) { LineBasedHeight.ZERO } + maxLinesDh
                }
                dtop += maxLinesDh
            } else if (theirIterators.all { it.isAtLineAfterFragment(fragmentIdx) }) {
                // Walks our lines through the fragment, shifting every part down by the padding
                // accumulated so far.
                while (ourIterator.hasNext() && !ourIterator.isAtLineAfterFragment(fragmentIdx)) {
                    val line = ourIterator.next()
                    if (dtop > LineBasedHeight.ZERO) {
                        for (part in line.parts) {
                            topOffsets[part.from] = dtop
                        }
                    }
                }

            }
            if (ourIterator.hasNext()) {
                val ourNextLine = ourIterator.peek()
                // This line is shifted only by padding from earlier lines, because dtop grows by
                // this line's own difference only after this point; the first line (index 0) is
                // never shifted here.
                if (ourIterator.index > 0 && dtop > LineBasedHeight.ZERO) {
                    ourNextLine.parts.forEach {
                        topOffsets[it.from] = dtop
                    }
                }



                // Example: their line has height 3 with a first part of 2, and ours has height 1
                // with a first part of 1. That gives firstLineDh = 1 and restLinesDh = 3 - 1 - 1 =
                // 1, so our first part grows by 1, later parts move down by 1, and the line's end
                // gets another 1.
                measureHeightDiff(ourNextLine, theirIterators)?.let { diff ->
                    if (diff.firstLineDh > LineBasedHeight.ZERO) {
                        val firstPart = ourNextLine.parts.first()
                        heightDiffs[firstPart.to] =
                            heightDiffs.getOrElse(firstPart.to) { LineBasedHeight.ZERO } + diff.firstLineDh
                        dtop += diff.firstLineDh
                        linesToExtend.add(
                            LineToExtend(
                                ourLineStart = ourNextLine.from,
                                diff.theirIndex,
                                theirLineStart = diff.theirLine.from
                            )
                        )
                        for (part in ourNextLine.parts.drop(1)) {
                            topOffsets[part.from] = dtop
                        }
                    }
                    if (diff.restLinesDh > LineBasedHeight.ZERO) {
                        heightDiffs[ourNextLine.to] =
                            heightDiffs.getOrElse(ourNextLine.to) { LineBasedHeight.ZERO } + diff.restLinesDh
                        dtop += diff.restLinesDh
                    }
                }
            }
            // Advances every iterator by one line, which keeps our lines paired with theirs.
            if (ourIterator.hasNext()) {
                ourIterator.next()
            }
            theirIterators.forEach { iterator ->
                if (iterator.hasNext()) {
                    iterator.next()
                }
            }
        }
    }

    override fun preferredWidth(): Float {
        return linesLayout.preferredWidth()
    }

    override fun linesCount(): Long {
        return linesLayout.linesCount()
    }

    override fun linesHeight(): LineBasedHeight {
        return linesLayout.linesHeight()
    }

    override fun lines(from: Long): Sequence<Line> = sequence {
        for (line in linesLayout.lines(from)) {
            yield(toMyLine(line))
        }
    }

    fun line(top: LineBasedHeight): Line {
        var prevLine: Line? = null
        for (line in linesLayout.lines(0)) {
            val newLine = toMyLine(line)
            if (newLine.lineTop == top) {
                return newLine
            } else if (prevLine != null && prevLine.lineTop < top && newLine.lineTop > top) {
                return prevLine
            }
            prevLine = newLine
        }
        return prevLine!!
    }

    fun line(offset: Long): Line {
        // first() throws NoSuchElementException when no line starts at or after offset.
        return lines(offset).take(1).first()
    }

    fun extendedLines(): List<LineToExtend> {
        // Returns the list filled during init.
        return linesToExtend
    }

    private fun toMyLine (line: Line): Line {
        val dTop = topOffsets[line.from] ?: LineBasedHeight.ZERO
        val dHeight = heightDiffs[line.to] ?: LineBasedHeight.ZERO
        return line.copy(
            lineTop = line.lineTop + dTop,
            lineHeight = line.lineHeight + dHeight,
        )
    }

    private data class WrappedLinesHeightDiff(
        val firstLineDh: LineBasedHeight,
        val restLinesDh: LineBasedHeight,
        val theirLine: LinesIterator.WrappedLine,
        val theirIndex: Int
    )

    /**
     * Compares our line against the tallest line peeked from any of their iterators that are not
     * exhausted. It returns null if none remain or if that line is not taller than ours.
     * restLinesDh is the total difference minus firstLineDh, so the two parts always add up to the
     * full difference.
     */
    private fun measureHeightDiff(
        currentLine: LinesIterator.WrappedLine,
        theirIterators: List<LinesIterator>,
    ): WrappedLinesHeightDiff? {
        val (theirLine, theirIndex) = theirIterators.mapIndexedNotNull { i, it ->
            if (it.hasNext()) Pair(it.peek(), i) else null
        }.maxByOrNull { it.first.lineHeight } ?: return null
        if (theirLine.lineHeight <= currentLine.lineHeight) return null
        val firstLineDh = if (theirLine.firstPartHeight > currentLine.firstPartHeight) {
            theirLine.firstPartHeight - currentLine.firstPartHeight
        } else {
            LineBasedHeight.ZERO
        }
        return WrappedLinesHeightDiff(
            firstLineDh,
            theirLine.lineHeight - currentLine.lineHeight - firstLineDh,
            theirLine,
            theirIndex
        )
    }
}
