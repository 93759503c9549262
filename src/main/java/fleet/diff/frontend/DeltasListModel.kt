/*
 * Turns a list index into a ListItem for one delta: it looks up the row's expanded state by path
 * and builds the row content from the shared renderers, focus cell and plugin scope.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.Entity
import fleet.frontend.FeatureFlags
import fleet.kernel.plugins.PluginScope
import noria.ReadScope
import noria.StateCell
import noria.ui.components.list.ListItem

private class DeltasListModel(
  val deltas: List<Delta>,
  val expandedMap: ExpandedMap,
  val entity: Entity,
  val deltaFocusedElement: StateCell<GitDiffDeltaFocusElement>,
  val plaqueRenderer: PlaqueHeaderRenderer,
  val deltaRenderer: ToolbarDiffRenderer,
  val pluginScope: PluginScope,
) : (ReadScope, Int) -> ListItem {
  override fun invoke(scope: ReadScope, index: Int): ListItem {
    // The index must lie within deltas, or this lookup throws.
    val delta = deltas[index]
    val path = delta.path
    // Rows start expanded when the feature flag is on or when the list holds exactly one delta.
    val defaultExpanded = FeatureFlags.expandGitDiffByDefault || deltas.size == 1
    val expanded = expandedMap.isExpanded(path, defaultExpanded)
    // collapsed items all share one height key, expanded ones are keyed by their path
    val height = (if (expanded) path else CollapsedDeltaHeightKey)
    return ListItem(
      id = path,
      value = delta,
      key = height,
      c = deltaListItem(delta, entity, expanded, deltaFocusedElement, plaqueRenderer, deltaRenderer, pluginScope, expandedMap, path)
    )
  }
}
