/*
 * Registers a "Diff" view type whose tabs compare two sides, each of which may be an existing
 * document, a text snippet or a file. Opening a location goes through createDiffTab, which calls
 * openEditor once per side and then creates the DiffTab entity with both editors and a
 * DiffTabDocumentDiff that starts empty. The tab takes over the editors' layouts and is tied to
 * any scratch documents so that they are deleted with it. The updateTabDiff worker watches both
 * sides' texts, recomputes the diff, markup and gutter widgets, and writes them back into that
 * DiffTabDocumentDiff. documentLocation turns a live tab back into a DiffLocation for navigation.
 */
package fleet.diff.frontend

import andel.operation.Operation
import com.jetbrains.rhizomedb.changeOrCreate
import fleet.api.name
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.createScratch
import fleet.common.document.documentFileEntity
import fleet.common.document.isScratch
import fleet.common.document.languageId
import fleet.common.document.maybeShared
import fleet.common.document.mediaType
import fleet.common.document.scratch
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragmentType
import fleet.diff.ijDiff
import fleet.frontend.editor.EditorTabRelationEntity
import fleet.frontend.editor.createEditor
import fleet.frontend.editor.layout
import fleet.frontend.icons.IconKeys
import fleet.frontend.navigation.viewType
import fleet.kernel.byUidOrNull
import fleet.kernel.cascadeDelete
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.map
import fleet.navigation.frontend.api.DiffLocation
import fleet.navigation.frontend.api.DiffSideLocation
import fleet.navigation.frontend.api.DiffSideLocationTitle
import fleet.navigation.frontend.api.diffTabTypeId
import fleet.util.UID

fun ContributionScope.registerDiffTabViewType(pluginScope: PluginScope) {
  viewType(diffTabTypeId, DiffLocation.serializer()) {
    displayName = "Diff"
    icon = IconKeys.Vcs.diff
    defaultLocation {
      defineNewAction {
        name = "New Empty Diff"
        tag(DIFF_ACTION_TAG)
        alias("New Blank Diff")
        alias("Open Blank Diff Window")
      }
      // Both sides of the default location are empty Text sides, so "New Empty Diff" goes through
      // the Text branch of openEditor and opens two blank scratch editors titled Left and Right.
      DefaultLocation {
        DiffLocation(
          "Diff",
          DiffSideLocation.Text(DiffSideLocationTitle.Text("Left"), ""),
          DiffSideLocation.Text(DiffSideLocationTitle.Text("Right"), "")
        )
      }
    }
    // createDiffTab returns null when either side cannot be opened, and then no View is produced.
    Open { diffLocation ->
      createDiffTab(diffLocation.name, diffLocation.left, diffLocation.right)
        ?.let { diffTab ->
          View(diffTab) {
            header {
              displayName = diffTab.name
              // For the default location this gives the tooltip "Left - Right".
              tooltipText = "${diffTab.leftSideTitle.toTooltip()} - ${diffTab.rightSideTitle.toTooltip()}"
              icon = IconKeys.Vcs.diff
            }
            // The location is rebuilt from the live documents, so edits made to a Text side are
            // captured instead of the text it was opened with.
            currentLocation {
              DiffLocation(
                diffTab.name,
                documentLocation(diffTab.leftSideTitle, diffTab.leftEditor.document),
                documentLocation(diffTab.rightSideTitle, diffTab.rightEditor.document)
              )
            }
            // The closure captures pluginScope and diffTab, and renderDiffTab runs between the
            // enterScope and exitScope calls.
            Renderer(noria.impl.Runtime.closure(pluginScope, diffTab) { cx, _ ->
              noria.impl.Runtime.enterScope(cx, 101)
              cx.renderDiffTab(pluginScope, diffTab)
              noria.impl.Runtime.exitScope(cx)
            })
          }
        }
    }
  }
}

private suspend fun createDiffTab(
  name: String,
  left: DiffSideLocation,
  right: DiffSideLocation
): DiffTab? {
  val leftEditor = openEditor(left)
  val rightEditor = openEditor(right)
  // If only one side opened, its editor is deleted inside maybeShared so that no editor is left
  // without a tab.
  if (leftEditor == null || rightEditor == null) {
    change {
      leftEditor?.let { maybeShared(leftEditor) { delete(leftEditor) } }
      rightEditor?.let { maybeShared(rightEditor) { delete(rightEditor) } }
    }
    return null
  }

  // The random uid keeps editor keys distinct between tabs that share a name: a tab named "Diff"
  // gets "<uid>-Diff-left" and "<uid>-Diff-right".
  val uid = UID.random()
  return change {
    new(DiffTab::class) {
      this.name = name
      this.leftSideTitle = left.title
      this.rightSideTitle = right.title
      this.leftEditor = createDiffEditorEntity(this@new, "$uid-$name-left", leftEditor)
      this.rightEditor = createDiffEditorEntity(this@new, "$uid-$name-right", rightEditor)
      // The right side is the current document and the left side is the old one; all diff fields
      // stay empty until the updateTabDiff worker first runs for this tab.
      this.diff = new(DiffTabDocumentDiff::class) {
        this.document = rightEditor.document
        this.oldDocument = leftEditor.document
        this.diff = SideBySideDiff(emptyList())
        this.diffOperation = Operation.empty()
        this.lineStatusDiff = emptyList()
        this.leftMarkup = emptyMarkup(leftEditor.document)
        this.rightMarkup = emptyMarkup(rightEditor.document)
      }
    }.also { diffTab ->
      // hand the side editors' layouts over to the diff tab
      leftEditor.layout?.let { layout ->
        changeOrCreate(EditorTabRelationEntity::editorLayout, layout) {
          ownerEntity = diffTab
          editorLayout = layout
        }
      }
      rightEditor.layout?.let { layout ->
        changeOrCreate(EditorTabRelationEntity::editorLayout, layout) {
          ownerEntity = diffTab
          editorLayout = layout
        }
      }

      // scratch documents are deleted together with the tab
      leftEditor.document.scratch?.let {
        cascadeDelete(it, diffTab)
      }
      rightEditor.document.scratch?.let {
        cascadeDelete(it, diffTab)
      }
    }
  }
}

/**
 * A file-backed document is checked first and becomes a File side. A scratch document is
 * referenced by uid, which reopens the same document instead of copying its text. Any other
 * document is captured as inline text with its language and media type.
 */
private fun documentLocation(title: DiffSideLocationTitle, document: DocumentEntity): DiffSideLocation {
  return document.documentFileEntity?.let {
    DiffSideLocation.File(title, it.fileAddress)
  } ?: if (document.isScratch()) {
    DiffSideLocation.Editor(title, document.uid)
  } else {
    DiffSideLocation.Text(title, document.text.charSequence().toString(), language = document.languageId, mediaType = document.mediaType)
  }
}

/**
 * The Editor branch yields null when the uid resolves to no document. The Text branch creates a
 * scratch document under a random name, so repeated snippets never share a document.
 */
suspend fun openEditor(location: DiffSideLocation): EditorEntity? =
  when (location) {
    is DiffSideLocation.Editor ->
      location.documentId.byUidOrNull<DocumentEntity>()?.let {
        change {
          createEditor(it, emptyList())
        }
      }
    is DiffSideLocation.Text ->
      change {
        createEditor(createScratch(location.value, "diff-tab-editor-${UID.random()}", writable = location.writable, location.mediaType, language = location.language).document, emptyList())
      }
    is DiffSideLocation.File ->
      loadWorkingCopyEditor(location.address)
  }

/**
 * Each DiffTab is mapped to a triple of itself and both sides' texts, and the body is launched for
 * each such triple, so a change to either text leads to a new diff computation.
 */
fun ContributionScope.updateTabDiff() {
  worker("update diff tab") {
    each(DiffTab::class).map { diffTab ->
      Triple(diffTab, diffTab.leftEditor.document.text, diffTab.rightEditor.document.text)
    }.launchOnEach { (diffTab, left, right) ->
      val diff = ijDiff(left, right)
      val leftReader = leftDiffReader(diff)
      val rightReader = rightDiffReader(diff)
      val leftMarkup = leftDiffMarkup(leftReader, rightReader, left)
      // The left gutter gets apply widgets only for fragments that are neither ADDED nor
      // UNCHANGED, and those widgets act on the right editor.
      val leftWidgets = gutterWidgets(
        leftReader, rightReader, left, diffTab.rightEditor.editor,
        { it !in setOf(SideBySideDiffFragmentType.ADDED, SideBySideDiffFragmentType.UNCHANGED) }) {
          applyChunkWidget(it, IconKeys.Vcs.applyLeft) }
      // ADDED chunks have no left lines to put a gutter widget on, so their apply action is shown
      // as an interline on the left side, built against the right editor.
      val addedInterlines = addedInterlines(leftReader, rightReader, left) { chunkIndex ->
        applyChunkWidget(buildChunk(leftReader, rightReader, chunkIndex, left, diffTab.rightEditor.editor), IconKeys.Vcs.applyLeft)
      }
      // This mirrors the left side: DELETED and UNCHANGED fragments are skipped, and the widgets
      // act on the left editor.
      val rightWidgets = gutterWidgets(
        rightReader, leftReader, right, diffTab.leftEditor.editor,
        { it !in setOf(SideBySideDiffFragmentType.DELETED, SideBySideDiffFragmentType.UNCHANGED) })
        { applyChunkWidget(it, IconKeys.Vcs.applyRight) }
      val rightMarkup = rightDiffMarkup(rightReader, leftReader, right)
      val deletedInterlines = deletedInterlines(rightReader, leftReader, right) { chunkIndex ->
        applyChunkWidget(buildChunk(rightReader, leftReader, chunkIndex, right, diffTab.leftEditor.editor), IconKeys.Vcs.applyRight)
      }
      // The diff and both markups are written in one change, so readers never see a new diff
      // paired with old markup.
      change {
        diffTab.diff.diff = diff
        diffTab.diff.leftMarkup.markup = DiffSideEditorMarkup(leftMarkup, addedInterlines, leftWidgets)
        diffTab.diff.rightMarkup.markup = DiffSideEditorMarkup(rightMarkup, deletedInterlines, rightWidgets)
      }
    }
  }
}

/**
 * Builds the tooltip text: a Text title gives its value, a Selection title gives "Selection from
 * <source name>", and a File title gives the file's name.
 */
private fun DiffSideLocationTitle.toTooltip(): String =
  when (this) {
    is DiffSideLocationTitle.Text ->
      value
    is DiffSideLocationTitle.Selection ->
      "Selection from ${source.name}"
    is DiffSideLocationTitle.File ->
      address.name
  }
