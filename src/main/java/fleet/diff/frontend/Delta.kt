package fleet.diff.frontend

import andel.text.Text

import fleet.api.FileAddress
import fleet.common.document.EditorEntity
import fleet.common.document.workingCopy
import fleet.frontend.VcsStatus
import fleet.frontend.editor.createEditor
import fleet.kernel.change

/**
 * One changed file of a change list; a removed file has no new path, an added one no old path.
 */
interface Delta {
  val oldPath: FileAddress?
  val newPath: FileAddress?
  val vcsStatus: VcsStatus
  suspend fun defaultNavigateLocation(): DeltaLocation?
}

/**
 * A removed file keeps its old path. A delta with neither path throws.
 */
val Delta.path: FileAddress get() = newPath ?: oldPath!!

/**
 * Names the delta within its list; the path is unique there.
 */
val Delta.id: String get() = path.toString()

/**
 * Where navigating to a delta lands: a line of the working copy, or a line of another text that
 * is mapped onto the working copy.
 */
sealed class DeltaLocation {
  data class WorkingCopy(val line: Int) : DeltaLocation()
  data class TextAndLine(val text: Text, val line: Int) : DeltaLocation()
}

/**
 * Opens an editor on the working-copy file, or null when the file can't be read.
 */
suspend fun loadWorkingCopyEditor(path: FileAddress): EditorEntity? =
  change { workingCopy(path)?.let { createEditor(it, emptyList()) } }
