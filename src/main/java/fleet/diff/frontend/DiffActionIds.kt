/*
 * Declares the diff action identifiers; each enum entry wraps its string in an ActionId, exposed
 * through id.
 */
package fleet.diff.frontend

import noria.model.ActionId

const val DIFF_ACTION_TAG = "diff"

enum class DiffActionIds(id: String) {
  Navigate("navigate-in-diff"),
  ToggleChunk("git/toggle-chunk"),
  OpenNewDiff("diff/open-new-diff"),
  DiffWithClipboard("diff/with-clipboard"),
  DiffTwoFiles("diff/two-files"),
  OpenFileInEmptyDiff("open-file-in-empty-diff")
  ;
  val id = ActionId(id)
}
