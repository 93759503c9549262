/*
 * A patch tab entity that holds each file's left and right texts, their side-by-side diffs and the
 * change list; deleting the tab also deletes its expanded map.
 */
package fleet.diff.frontend

import andel.text.Text

import com.jetbrains.rhizomedb.CascadeDelete

import fleet.api.FileAddress
import fleet.diff.SideBySideDiff
import fleet.frontend.layout.TabEntity

internal interface PatchTabEntity : TabEntity {
    @CascadeDelete
    var expandedMap: ExpandedMap

    var id: String

    var contents: Map<FileAddress, Pair<Text?, Text?>>

    var diffs: Map<FileAddress, SideBySideDiff>

    var changes: List<Delta>
}
