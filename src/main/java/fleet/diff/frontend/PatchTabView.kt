/*
 * Opens and renders a tab that shows a list of file patches as side-by-side diffs. showPatchTab
 * creates and opens an empty tab entity first, then classifies each patch and stores the deltas
 * and their old and new texts in a second transaction. The renderer sorts the deltas, creates one
 * diff editor entity per side on demand, and computes modified-file diffs in the background. Those
 * diffs are cached in the tab's diffs map, so a later recomposition can render them. A modified
 * entry shows nothing until both editors and its diff exist, while added or removed entries render
 * at once with a null diff.
 */
package fleet.diff.frontend

import andel.text.Text

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.intellij.openapi.util.text.NaturalComparator

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.takeIfExists

import fleet.api.FileAddress
import fleet.api.name
import fleet.api.parent
import fleet.api.workspace.document.UndoApi
import fleet.compose.theme.launchOnce
import fleet.compose.theme.theme
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.diff.ijDiff
import fleet.diff.SideBySideDiff
import fleet.frontend.LocalPluginScope
import fleet.frontend.entityRenderer
import fleet.frontend.VcsStatus
import fleet.frontend.statusIcon
import fleet.frontend.fsd.fileIcon
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.closeableClosingPolicy
import fleet.frontend.navigation.openTab
import fleet.kernel.change
import fleet.kernel.withEntities
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext
import noria.ui.withModifier
import noria.ui.core.boundary

suspend fun showPatchTab(displayName: String, showOpts: ShowOpts, patches: List<UndoApi.PatchDelta>) {
  // The tab is opened while changes is still empty, so the renderer first draws an empty list and
  // fills in once the second change runs.
  val tab = change {
    val place = new(PatchTabEntity::class) {
      this.displayName = displayName
      closingPolicy = closeableClosingPolicy()
      id = "${displayName}$eid"
      contents = emptyMap()
      changes = emptyList()
      diffs = LinkedHashMap()
      expandedMap = newExpandedMap()
    }
    openTab(place, showOpts)
    place
  }

  val deltas = patches.mapNotNull { patch ->
    val uri = patch.path
    // Both texts gives Modified, only old gives Removed, only new gives Added; a patch with
    // neither text, or with no path, is dropped.
    val status = when {
      patch.oldText != null && patch.newText != null -> VcsStatus.Modified
      patch.oldText != null -> VcsStatus.Removed
      patch.newText != null -> VcsStatus.Added
      else -> null
    }
    if (uri != null && status != null) {
      val delta = PatchEntryDelta(uri, uri, status, tab)
      Triple(delta, patch.oldText?.let { text -> Text.makeText(text) }, patch.newText?.let { text -> Text.makeText(text) })
    }
    else null
  }

  change {
    tab.changes = deltas.map { it.first }
    // Contents are keyed by path, so with duplicate paths associate keeps the texts of the last
    // patch.
    tab.contents = deltas.associate { it.first.path to (it.second to it.third) }
  }
}

fun ContributionScope.patchTabViewExt(pluginScope: PluginScope) {
  entityRenderer(PatchTabEntity::class) { entity, _ ->
    patchTabView(pluginScope, entity)
  }
}

@Composable
private fun NoriaContext.patchTabView(pluginScope: PluginScope, tab: PatchTabEntity) {
  withModifier(Modifier
    .fillMaxSize()
    .background(theme[ThemeKeys.editorBackground])) {
    // Sorting uses only the file name with natural order, so "file2" comes before "file10"
    // whatever their folders.
    deltasView(tab.changes.sortedWith { a, b -> NaturalComparator.INSTANCE.compare(a.path.path.name, b.path.path.name) },
               tab,
               tab.expandedMap,
               null,
               { v, c -> plaque(v, c) }) { d, wrappingEntity ->
      val address = d.path
      // This relies on every delta in changes having a contents entry, which holds because both
      // are written in the same transaction.
      val (left, right) = tab.contents[address]!!
      // Ids are built from the tab id and delta id, so each recomposition looks up the same editor
      // entity rather than creating a new one.
      val leftEditor = getOrCreateDiffEditor(left, "${tab.id}-change-${d.id}/editor-left", address, wrappingEntity)
      val rightEditor = getOrCreateDiffEditor(right, "${tab.id}-change-${d.id}/editor-right", address, wrappingEntity)

      val diff = tab.diffs[address]

      if (leftEditor != null && rightEditor != null) {
        if (diff == null) {
          // the diff is computed in the background and stored in the tab
          launchOnce {
            loadDiff(tab, address)
          }
          null
        }
        else {
          patchEntry(leftEditor, rightEditor, diff)
        }
      }
      else if (left == null || right == null) patchEntry(leftEditor, rightEditor, null)
      else null
    }
  }
}

internal suspend fun loadDiff(tab: PatchTabEntity, address: FileAddress): SideBySideDiff {
  val (left, right) = tab.contents[address]!!
  return withEntities(tab) {
    // Both texts are non-null here because the renderer only calls this when both editors, and so
    // both contents, exist.
    val diff = ijDiff(left!!, right!!)
    change {
      // The tab may have been closed while the diff was computed; it is then not stored, but the
      // diff is still returned.
      tab.takeIfExists()?.let { it.diffs = it.diffs + (address to diff) }
    }
    diff
  }
}

@Composable
private fun NoriaContext.plaque(
  delta: Delta,
  fillColor: Color,
) = boundary {
  Row(modifier = deltaPlaqueModifier(fillColor = fillColor),
      verticalAlignment = Alignment.CenterVertically) {
    val path = delta.path
    statusIcon(delta.vcsStatus)?.also { statusIcon -> Icon(statusIcon) }
    Spacer(Modifier.width(4.dp))
    Icon(path.fileIcon)
    Spacer(Modifier.width(4.dp))
    UiText(path.name)
    Spacer(Modifier.width(4.dp))
    path.parent()?.also { FlexiblePath(it) }
  }
}

@Composable
private fun NoriaContext.getOrCreateDiffEditor(
  content: Text?,
  id: String,
  fileAddress: FileAddress,
  wrappingEntity: Entity,
): DiffSideEditor? {
  return if (content != null) {
    val pluginScope = LocalPluginScope.current
    val existingEntity = lookupEditorDiffEntity(wrappingEntity, id)
    val editor = if (existingEntity != null) {
      editorForDiff(editorDiffEntity = existingEntity, pluginScope = pluginScope, theme = theme)
    }
    else null
    // Null means either no entity exists yet or editorForDiff produced no editor for it.
    if (editor == null) {
      // the editor entity is created asynchronously; no editor is shown until it exists
      launchOnce {
        pluginScope.changeAsync {
          // The lookup is repeated inside the transaction so that two pending launches cannot
          // create duplicate entities, and nothing is created once the owner is gone.
          if (lookupEditorDiffEntity(wrappingEntity, id) == null && wrappingEntity.exists()) {
            createDiffEditorEntity(pluginScope, wrappingEntity, id, fileAddress, content)
          }
        }
      }
      null
    }
    else editor
  }
  else null
}

private fun lookupEditorDiffEntity(wrappingEntity: Entity, id: String): DiffEditorEntity? {
  // Editors are found through their owner first and then matched by id.
  return lookup(DiffEditorEntity::owner, wrappingEntity).firstOrNull { editor -> editor.id == id }
}
