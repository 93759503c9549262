/*
 * Builds the gutter status of each right-side line in the range start..endInclusive from
 * side-by-side diff fragments. diffChunk walks the lines and fragments together over a window one
 * line wider on each side, so deletions at the edges are still seen. buildDiffChunk then trims
 * that window back to the asked range and lays conflict lines over the result.
 */
package fleet.diff.frontend

import fleet.diff.SideBySideDiffFragment
import fleet.diff.SideBySideDiffFragmentType

import it.unimi.dsi.fastutil.longs.LongOpenHashSet

internal fun List<SideBySideDiffFragment>?.buildDiffChunk(start: Long, endInclusive: Long, conflictLines: LongOpenHashSet): DiffChunk {
  return if (this == null) {
    // Without fragments, every line in the range is reported as unchanged.
    DiffChunk.same(start, endInclusive)
  } else {
    // We ask for one with more lines than we actually need because deleted lines are in the interstitial
    val chunk = diffChunk(this, if(start > 0) start - 1 else 0,endInclusive + 1).run {
      // With start 5 and endInclusive 9, the window is 4..10 and yields 7 statuses; subList(1, 6)
      // keeps the 5 asked for. Deleted offsets drop by one to count from start again. At start 0
      // there is no extra leading line, so only the trailing one is cut.
      if (start > 0) DiffChunk(
        gutterDiffLineStatusChunk = gutterDiffLineStatusChunk.subList(1, gutterDiffLineStatusChunk.size - 1),
        deleted = this.deleted.map { it - 1 }.toSet(),
        fromLine = start,
        toLineInclusive = endInclusive,
      )
      else
        copy(gutterDiffLineStatusChunk = gutterDiffLineStatusChunk.subList(0, gutterDiffLineStatusChunk.size - 1),
             toLineInclusive = endInclusive)
    }
    chunk.copy(gutterDiffLineStatusChunk = chunk.gutterDiffLineStatusChunk.mapIndexed { i, s ->
      val i = i.toLong()
      when {
        // A conflict line shows as CONFLICT but keeps its first and last line flags.
        conflictLines.contains(i + start) -> {
          GutterDiffLineStatus(
            GutterDiffLineType.CONFLICT,
            s.isFirstLine,
            s.isLastLine
          )
        }
        // The line just after a conflict line loses an ADDED status and shows as SAME. Conflict
        // lines are also taken out of the deleted markers.
        conflictLines.contains(i + start - 1) -> {
          if (s.type == GutterDiffLineType.ADDED) {
            GutterDiffLineStatus(
              GutterDiffLineType.SAME,
              s.isFirstLine,
              s.isLastLine
            )
          } else {
            s
          }
        }
        else -> s
      }
    }, deleted = chunk.deleted - conflictLines.map { (it - start).toInt() })
  }
}


private fun diffChunk(fragments: List<SideBySideDiffFragment>, from: Long, to: Long): DiffChunk {
  var i = 0
  var fromLine = from
  val toLine = to

  val gutterDiffLineStatusChunk = mutableListOf<GutterDiffLineStatus>()
  val deleted = mutableSetOf<Int>()
  // Each pass either moves to the next line or the next fragment, so the loop ends.
  while (i < fragments.size && fromLine <= toLine) {
    val fragment = fragments[i]
    // The current line lies inside the fragment's right-side range and takes the fragment's type.
    // The first and last flags mark the fragment's edges.
    if (fromLine < fragment.rightStartLine + fragment.rightLineCount && fragment.rightStartLine <= fromLine) {
      val type = when (fragment.type) {
        SideBySideDiffFragmentType.ADDED -> GutterDiffLineType.ADDED
        SideBySideDiffFragmentType.MODIFIED -> GutterDiffLineType.MODIFIED
        else -> GutterDiffLineType.SAME
      }
      gutterDiffLineStatusChunk.add(
        GutterDiffLineStatus(type = type,
                             isFirstLine = fromLine.toInt() == fragment.rightStartLine,
                             isLastLine = fromLine.toInt() == fragment.rightStartLine + fragment.rightLineCount - 1))
      fromLine++
    }
    else if (fromLine == fragment.rightStartLine.toLong() && fragment.type == SideBySideDiffFragmentType.DELETED) {
      deleted.add(fragment.rightStartLine - from.toInt())
      i++
    }
    else if (fromLine < fragment.rightStartLine) {
      gutterDiffLineStatusChunk.add(GutterDiffLineStatus(type = GutterDiffLineType.SAME))
      fromLine++
    }
    else {
      // The fragment lies wholly behind the current line, so the walk moves on to the next
      // fragment.
      i++
    }
  }

  // A deletion just after the window's end is still recorded, at offset to - from + 1.
  if ((i < fragments.size) && fragments[i].run { type == SideBySideDiffFragmentType.DELETED && rightStartLine == to.toInt() + 1}) {
    deleted.add(fragments[i].rightStartLine - from.toInt())
  }

  // Once the fragments run out, the lines left in the window are unchanged.
  while (fromLine <= toLine) {
    gutterDiffLineStatusChunk.add(GutterDiffLineStatus(type = GutterDiffLineType.SAME))
    fromLine++
  }

  // TODO MAKE THIS FASTER
  for(i in gutterDiffLineStatusChunk.indices) {
    // A deletion marker at a modified line's offset, or just after it, is dropped.
    if(gutterDiffLineStatusChunk[i].type == GutterDiffLineType.MODIFIED) {
      deleted.remove(i)
      deleted.remove(i + 1)
    }
  }

  return DiffChunk(gutterDiffLineStatusChunk, deleted, from, to)
}
