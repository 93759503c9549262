/*
 * Builds the column content for one patch entry. First comes an optional spacer that reserves room
 * for the delta plaque, then the view chosen by the entry's kind. Only diff entries receive the
 * focused-element state; the other kinds get just the text gap.
 */
package fleet.diff.frontend

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import noria.NoriaContext
import noria.StateCell

internal class PatchEntryViewContent(
  private val deltaPlaqueHeight: Dp,
  private val entry: PatchEntry,
  private val textGap: Dp,
  private val focusedElement: StateCell<GitDiffDeltaFocusElement>?,
) : (ColumnScope) -> Unit {

  override fun invoke(scope: ColumnScope) {
    // Dp.Unspecified means no spacer is added at all.
    if (deltaPlaqueHeight != Dp.Unspecified) {
      scope.Spacer(Modifier.height(deltaPlaqueHeight))
    }

    // Every branch casts the column scope to NoriaContext, so the scope passed in must also be
    // one.
    when (entry) {
      is PatchEntry.NotRenderable -> (scope as NoriaContext).notRenderableEntryView(textGap)

      is PatchEntry.Identical -> (scope as NoriaContext).identicalEntryView(entry, textGap)

      is PatchEntry.OneSide -> (scope as NoriaContext).oneSidePatchEntryView(entry, textGap)

      is PatchEntry.Diff -> (scope as NoriaContext).diffEntryView(entry, focusedElement, textGap)
    }
  }
}
