/*
 * Inside a database change, creates a new Delta focus entity and sets its file address to the one
 * this creator was built with.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.FileAddress

internal class DeltaElementCreator(private val fileAddress: FileAddress) : (ChangeScope) -> GitDiffDeltaFocusElement.Delta {
  override fun invoke(change: ChangeScope): GitDiffDeltaFocusElement.Delta {
    return change.new(GitDiffDeltaFocusElement.Delta::class) {
      this.fileAddress = this@DeltaElementCreator.fileAddress
    }
  }
}
