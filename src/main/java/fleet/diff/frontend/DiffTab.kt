package fleet.diff.frontend

import com.jetbrains.rhizomedb.CascadeDelete
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity

import fleet.navigation.frontend.api.DiffSideLocationTitle

/**
 * A diff tab: two side editors and the diff between their documents.
 */
interface DiffTab : LegacyEntity {
  /**
   * Side titles change together with the side's editor when a file is opened into that side.
   */
  var name: String
  var leftSideTitle: DiffSideLocationTitle
  var rightSideTitle: DiffSideLocationTitle

  @CascadeDelete
  @CascadeDeleteBy
  var leftEditor: DiffEditorEntity

  @CascadeDelete
  @CascadeDeleteBy
  var rightEditor: DiffEditorEntity

  @CascadeDelete
  var diff: DiffTabDocumentDiff
}

/**
 * The tab's document diff, with the markup computed for each side.
 */
interface DiffTabDocumentDiff : DocumentDiff {
  var leftMarkup: DiffSideEditorMarkupEntity
  var rightMarkup: DiffSideEditorMarkupEntity
}
