/*
 * Registers a "Diff View" example in the UI gallery that shows a diff between two fixed Kotlin
 * snippets. createExampleText builds the before and after texts once. editorForDiff wraps each one
 * in a DiffSideEditor, and ijDiff compares the same two texts. patchEntry combines both editors
 * with that diff, and patchEntryView renders the results in a vertically scrolling column with an
 * overlaid scrollbar.
 */
package fleet.diff.frontend

import andel.editor.simpleEditor
import andel.text.Text
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.common.document.guessOriginalLineEnding
import fleet.compose.theme.components.ScrollBar
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.gallery.gallery
import fleet.compose.theme.components.scrollBarOptions
import fleet.compose.theme.theme
import fleet.diff.ijDiff
import fleet.frontend.ui.internal.uiGallery
import fleet.kernel.plugins.ContributionScope
import noria.NoriaContext
import noria.StateCell
import noria.memo
import noria.model.Propagate
import noria.model.Theme
import noria.scope
import noria.state
import noria.ui.components.DragDirection
import noria.ui.components.ScrollBarVisibility
import noria.ui.components.editor.editorData
import noria.ui.components.editor.simpleEditorModel
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollState
import noria.ui.core.focusState
import noria.ui.core.scrollCore
import noria.ui.withModifier

private fun createExampleText(): Pair<Text, Text> {
  val left = Text.makeText(
    """
    package fleet.common.document

    import com.jetbrains.rhizomedb.*
    import fleet.util.UID
    import fleet.kernel.SharedEntity
    import fleet.common.user.UserEntity

    interface EditorEntity : SharedEntity {

    var user: UserEntity

    @CascadeDeleteBy
    var document: DocumentEntity
    }

    val DocumentEntity.editors: Set<EditorEntity> get() = lookup(EditorEntity::document)
    val EditorEntity.multiCaretEntity: MultiCaretEntity get() = requireNotNull(lookupOne(MultiCaretEntity::editor))
    """.trimIndent()
  )
  val right = Text.makeText(
    """
    package fleet.common.document

    import com.jetbrains.rhizomedb.CascadeDeleteBy
    import com.jetbrains.rhizomedb.lookup
    import com.jetbrains.rhizomedb.lookupOne
    import fleet.kernel.SharedEntity
    import fleet.common.user.UserEntity

    interface EditorEntity : SharedEntity {

      @CascadeDeleteBy
      var user: UserEntity

      var document: DocumentEntity
    }

    val DocumentEntity.editors: Set<EditorEntity> get() = lookup(EditorEntity::document)
    val EditorEntity.multiCaretEntity: MultiCaretEntity get() = requireNotNull(lookupOne(MultiCaretEntity::editor))
    """.trimIndent()
  )
  // The pair is ordered left then right, and the caller destructures it in that order into
  // leftText and rightText.
  return left to right
}

fun ContributionScope.diffViewGalleryExt() {
  uiGallery {
    gallery("Diff View", { null }) {
      example("Diff View") {
        // The scroll position is kept in a state cell so it survives recomposition; scrollCore
        // updates it and the ScrollBar reads it.
        val verticalScrollState: StateCell<ScrollState> = state { ScrollState.empty() }

        // memo keeps one Text pair across passes, so the editors and the diff are built from the
        // same Text instances each time.
        val (leftText, rightText) = memo {
          createExampleText()
        }

        val left = editorForDiff(leftText, theme)

        val right = editorForDiff(rightText, theme)

        val diff = ijDiff(leftText, rightText)

        withModifier(Modifier.height(500.dp)) {
          // Focus is read here, outside the scroll content, so that the scrollbar's visibility can
          // follow it.
          val focused = read(focusState())
          Box(propagateMinConstraints = true) {
            scrollCore(ScrollDirection.VERTICAL, propagate = Propagate.CONTINUE, scrollState = verticalScrollState) {
              Column(Modifier.padding(top = 12.dp, bottom = 12.dp)) {
                // the same diff is rendered repeatedly to fill the scrollable area
                (0..10).mapNotNull { i ->
                  scope(i) {
                    patchEntry(left, right, diff)
                  }
                }.forEach { entry ->
                  scope(entry) {
                    Column {
                      // An empty text line acts as a spacer above each entry.
                      UiText("")
                      patchEntryView(entry)
                    }
                  }
                }
              }
            }
            // matchParentSize lays the scrollbar over the scroll area instead of giving it its own
            // space in the layout.
            Box(Modifier.matchParentSize(), propagateMinConstraints = true) {
              ScrollBar(verticalScrollState, scrollBarOptions(DragDirection.VERTICAL, ScrollBarVisibility(focused = focused)))
            }
          }
        }
      }
    }
  }
}

/**
 * Each call creates its own state cell, so the left and right sides get separate editors. The line
 * ending is guessed from the full text of the content.
 */
@Composable
private fun NoriaContext.editorForDiff(content: Text, theme: Theme): DiffSideEditor {
  // The editor state keeps the editor made on the first pass; that same instance is passed to
  // editorData so both refer to one editor.
  val editorState = state { simpleEditor(content) }
  val editor = read(editorState)

  return DiffSideEditor(
    editorData(
      editor,
      editorState,
      theme
    ),
    simpleEditorModel(editorState),
    guessOriginalLineEnding(content.charSequence().toString())
  )
}
