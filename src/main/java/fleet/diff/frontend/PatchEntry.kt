/*
 * Sealed cases of a patch view for one file: nothing renderable, identical sides with their line
 * endings, one editor with its status, or two editors.
 */
package fleet.diff.frontend

import andel.text.LineEnding

import fleet.frontend.VcsStatus

/**
 * What a patch view shows for one file.
 */
sealed class PatchEntry {
  object NotRenderable : PatchEntry()
  data class Identical(val leftLineEnding: LineEnding?, val rightLineEnding: LineEnding?) : PatchEntry()
  data class OneSide(val editor: DiffSideEditor, val status: VcsStatus) : PatchEntry()
  data class Diff(val left: DiffSideEditor, val right: DiffSideEditor) : PatchEntry()
}
