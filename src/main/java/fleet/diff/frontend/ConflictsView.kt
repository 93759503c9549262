/*
 * Renders accept buttons under the postlines of a merge conflict and applies the chosen side to
 * the editor document. Each button runs one async change: the side's edit deletes text ranges
 * computed from the conflict's two intervals, and then cleanConflict removes those intervals and
 * postlines from the shared markup. The edit reads the intervals, so it must run before the
 * cleanup.
 */
package fleet.diff.frontend

import andel.editor.deleteRanges
import andel.text.TextRange
import andel.text.shift
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.common.document.EditorEntity
import fleet.compose.theme.components.buttonStyle
import fleet.compose.theme.components.Button
import fleet.compose.theme.theme
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.editor.edit
import fleet.frontend.LocalPluginScope
import fleet.frontend.ui.editor.EditorEntityKey
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext
import noria.ui.components.editor.EditorData
import kotlin.math.max
import kotlin.math.min

@Composable
fun NoriaContext.renderOursPostline(postlines: List<OursPostline>, meta: BoundedOpenMap<EditorData, Any>) {
  // The meta map must carry the editor entity; if it doesn't, the !! throws.
  val editor = meta[EditorEntityKey]!!

  // Only the first postline drives the buttons, and an empty list throws here.
  val postline = postlines.first()

  Row {
    Spacer(Modifier.width(8.dp))
    acceptButton("Accept Yours", postline) {
      acceptOurs(postline, editor)
    }
    Spacer(Modifier.width(8.dp))
    acceptButton("Accept Both", postline) {
      acceptBoth(postline, editor)
    }
  }
}

@Composable
fun NoriaContext.renderTheirsPostline(postlines: List<TheirsPostline>, meta: BoundedOpenMap<EditorData, Any>) {
  val editor = meta[EditorEntityKey]!!

  val postline = postlines.first()

  Row {
    Spacer(Modifier.width(8.dp))
    acceptButton("Accept Theirs", postline) {
      acceptTheirs(postline, editor)
    }
  }
}

@Composable
private fun NoriaContext.acceptButton(
  text: String,
  conflictPostLine: ConflictPostLine,
  onClick: ChangeScope.() -> Unit,
) {
  val pluginScope = LocalPluginScope.current

  val defaultStyle = buttonStyle()
  val style = defaultStyle.copy(
    decorations = defaultStyle.decorations.copy(textStyle = TextStyleKeys.small),
    colors = defaultStyle.colors.copy(background = theme[ThemeKeys.gitDiffBackgroundConflict]))

  // The document edit and the markup cleanup share one change, so the cleanup sees the intervals
  // only after the text has been edited.
  Button(text = text, style = style, onClick = {
    pluginScope.changeAsync {
      onClick()
      cleanConflict(conflictPostLine)
    }
  })
}

// Each conflict owns two intervals: ours under id * 2, theirs under id * 2 + 1.
private fun ChangeScope.acceptOurs(postline: ConflictPostLine, editor: EditorEntity) {
  editor.edit(this) {
    val ourInterval = postline.conflictMarkup.intervals?.findById(postline.id * 2)
    val theirInterval = postline.conflictMarkup.intervals?.findById(postline.id * 2 + 1)

    if (ourInterval != null && theirInterval != null) {
      // Finds the end of the line holding the start of ours, which is taken to be the opening
      // marker line.
      val conflictMarkerEnd = document.text.lines(true).atCharOffset(ourInterval.from).toChar
      // When that line runs past ours' end, the range moves back one character so it stays within
      // ours.
      val markerRange = TextRange(ourInterval.from, conflictMarkerEnd).let { r ->
        r.shift(if (r.end > ourInterval.to) -1 else 0)
      }
      // Deletes the marker line, with its start clamped at 0, and everything from ours' end to
      // theirs' end, so only ours' body stays.
      document.deleteRanges(listOf(markerRange.copy(start = max(0L, markerRange.start)),
                                   TextRange(ourInterval.to, theirInterval.to)))
    }
  }
}

private fun ChangeScope.acceptTheirs(postline: ConflictPostLine, editor: EditorEntity) {
  editor.edit(this) {
    val ourInterval = postline.conflictMarkup.intervals?.findById(postline.id * 2)
    val theirInterval = postline.conflictMarkup.intervals?.findById(postline.id * 2 + 1)

    if (ourInterval != null && theirInterval != null) {
      // Finds the start of the line holding theirs' end; the minus one below also takes in the
      // line break before it.
      val conflictMarkerStart = document.text.lines(true).atCharOffset(theirInterval.to).fromChar
      // When the range would begin before theirs, it moves forward one character so it stays
      // within theirs.
      val markerRange = TextRange(conflictMarkerStart - 1, theirInterval.to).let { r ->
        r.shift(if (r.start < theirInterval.from) 1 else 0)
      }
      // Deletes from ours' start to theirs' start and the closing marker line, with its end
      // clamped to the document length.
      document.deleteRanges(listOf(TextRange(ourInterval.from, theirInterval.from),
                                   markerRange.copy(end = min(markerRange.end, document.text.charsCount()))))
    }
  }
}

private fun ChangeScope.acceptBoth(postline: ConflictPostLine, editor: EditorEntity) {
  editor.edit(this) {
    val ourInterval = postline.conflictMarkup.intervals?.findById(postline.id * 2)
    val theirInterval = postline.conflictMarkup.intervals?.findById(postline.id * 2 + 1)

    if (ourInterval != null && theirInterval != null) {
      val conflictMarkerEnd = document.text.lines(true).atCharOffset(ourInterval.from).toChar
      val conflictMarkerStart = document.text.lines(true).atCharOffset(theirInterval.to).fromChar
      // Both bodies stay; the markers are cut by clamping the marker lines to their intervals.
      val ourEnd = min(conflictMarkerEnd, ourInterval.to)
      val theirStart = max(conflictMarkerStart - 1, theirInterval.from)
      val ourRange = TextRange(ourInterval.from, ourEnd)
      // If ours' marker line reached its end, the gap starts at ours' end, otherwise one character
      // later.
      val commonRange = TextRange(if (ourEnd == ourInterval.to) ourInterval.to else ourInterval.to + 1, theirInterval.from)
      // When theirs starts exactly at the marker line, the range runs one past theirs' end, capped
      // at the document length.
      val theirRange = TextRange(theirStart, if (theirStart == theirInterval.from) min(theirInterval.to + 1, document.text.charsCount()) else theirInterval.to)
      document.deleteRanges(listOf(ourRange,
                                   commonRange,
                                   theirRange))
    }
  }
}

private fun ChangeScope.cleanConflict(postline: ConflictPostLine) {
  val markup = postline.conflictMarkup
  // Drops both ids of this conflict from the intervals and the postlines.
  markup.intervals = markup.intervals?.removeByIds(listOf(postline.id * 2, postline.id * 2 + 1))
  markup.postlines = markup.postlines?.removeByIds(listOf(postline.id * 2, postline.id * 2 + 1))
  // The markup entity is dropped once no conflicts remain in it.
  if (markup.intervals?.asIterable()?.iterator()?.hasNext() == false) {
    // The existence check skips a delete when the markup is already gone.
    if (markup.exists()) {
      delete(markup)
    }
  }
}
