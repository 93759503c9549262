/*
 * Builds the render function for one delta row of a change list: a box holding the hoverable
 * plaque header and, only while the row is expanded, the diff below it. The plaque is handed a
 * toggle that flips the row's entry in the expanded map, so expanding and collapsing go through
 * shared state rather than local flags.
 */
package fleet.diff.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

import com.jetbrains.rhizomedb.Entity

import fleet.api.FileAddress
import fleet.kernel.plugins.PluginScope

import noria.ClosureContext
import noria.NoriaContext
import noria.StateCell

typealias PlaqueHeaderRenderer = (ColumnScope, Delta, Color) -> Unit

/**
 * The Dp argument is the plaque height, which deltaListItem passes as PlaqueHeight.
 */
typealias ToolbarDiffRenderer = NoriaContext.(Delta, Entity, StateCell<GitDiffDeltaFocusElement>?, Dp) -> Unit

/**
 * The height key shared by all collapsed rows.
 */
object CollapsedDeltaHeightKey

/**
 * A delta row of a list: its hoverable plaque, which toggles the row, and the diff when expanded.
 */
internal fun deltaListItem(
  delta: Delta,
  entity: Entity,
  expanded: Boolean,
  deltaFocusedElement: StateCell<GitDiffDeltaFocusElement>?,
  plaqueRenderer: PlaqueHeaderRenderer,
  deltaRenderer: ToolbarDiffRenderer,
  pluginScope: PluginScope,
  expandedMap: ExpandedMap,
  path: FileAddress,
): (NoriaContext) -> Unit {
  // Writes the negation of the expanded value captured when the row was built, so a new row must
  // be built after each change.
  val toggleExpanded: (ClosureContext) -> Unit = { pluginScope.changeAsync { with(expandedMap) { toggle(path, !expanded) } } }
  return { cx ->
    cx.Box(propagateMinConstraints = true) {
      HoverBoxContent(false, false, toggleExpanded, plaqueRenderer, delta)(this)
      // A collapsed row draws only its plaque.
      if (expanded) deltaRenderer(delta, entity, deltaFocusedElement, PlaqueHeight)
    }
  }
}
