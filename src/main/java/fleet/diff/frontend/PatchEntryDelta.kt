package fleet.diff.frontend

import com.jetbrains.rhizomedb.takeIfExists

import fleet.api.FileAddress
import fleet.frontend.VcsStatus

internal data class PatchEntryDelta(
    override val oldPath: FileAddress?,
    override val newPath: FileAddress?,
    override val vcsStatus: VcsStatus,
    private val tab: PatchTabEntity
) : Delta {
    override suspend fun defaultNavigateLocation(): DeltaLocation? {
        // The tab entity may already be gone, in which case there is nowhere to navigate.
        val tab = tab.takeIfExists() ?: return null
        val path = when (vcsStatus) {
            VcsStatus.Removed -> return null
            // An added file has no fragments to jump to, so navigation starts at line 0.
            VcsStatus.Added -> return DeltaLocation.WorkingCopy(0)
            else -> path
        }
        val diff = loadDiff(tab, path)
        // Jumps to the first fragment's right-side start line, or null when the diff has no
        // fragments.
        return diff.fragments.firstOrNull()?.let { DeltaLocation.WorkingCopy(it.rightStartLine) }
    }
}
