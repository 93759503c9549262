package fleet.diff.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity

import fleet.api.FileAddress
import fleet.common.document.EditorEntity

/**
 * The element of a change list that holds the focus: a delta's file, or one of its editors.
 */
interface GitDiffDeltaFocusElement : LegacyEntity {
  interface Delta : GitDiffDeltaFocusElement {
    var fileAddress: FileAddress
  }

  interface EditorElement : GitDiffDeltaFocusElement {
    /**
     * With CascadeDeleteBy this element is deleted along with its editor, so it never refers to a
     * removed editor.
     */
    @CascadeDeleteBy
    var editor: EditorEntity
  }
}
