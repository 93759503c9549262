/*
 * Supplies ScrollState.empty() through a function object that delegates its invocation to a
 * lambda.
 */
package fleet.diff.frontend

import noria.ui.core.ScrollState

private object DiffChangesTreeViewEmptyScrollState : (() -> ScrollState) by {
  ScrollState.empty()
}
