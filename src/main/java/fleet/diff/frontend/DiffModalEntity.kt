package fleet.diff.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.RetractableEntity
import com.jetbrains.rhizomedb.exists

import fleet.common.document.EditorEntity
import fleet.frontend.document.DocumentMarkupEntity
import fleet.frontend.editor.layout

interface DiffModalEntity : LegacyEntity, RetractableEntity {
  @CascadeDeleteBy
  var editor: EditorEntity

  var markup: DocumentMarkupEntity?
  var closeable: Boolean
  var revertible: Boolean
  var intervalId: Long

  var interlineIdToCleanup: Long?

  @CascadeDeleteBy
  var diff: DocumentDiff?

  // Line of the start of the markup interval, or null if the interval is not found
  fun lineNumber(): Long? {
    // The interval is looked up by intervalId on every call, so a removed interval or a null
    // markup yields null rather than a stale offset.
    val offset = markup?.intervals?.findById(intervalId)?.from
    return offset?.let {
      val line = editor.document.text.lines().atCharOffset(offset)
      // an edit range running to the end of the text starts at the end of the line above its first line
      line.lineNumber + if (offset == line.toCharExcludingSeparator && offset != line.fromChar) 1 else 0
    }
  }

  /**
   * The layout is read now, while the editor is still reachable; the callback only holds that
   * layout and checks it still exists before removing the interline.
   */
  override fun onRetract(): RetractableEntity.Callback? {
    val editorLayout = editor.layout
    // With no interline id recorded, no callback is returned and retraction does nothing extra.
    return interlineIdToCleanup?.let {
      RetractableEntity.Callback {
        if (editorLayout?.exists() == true) {
          editorLayout.removeInterline(it)
        }
      }
    }
  }
}
