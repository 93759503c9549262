/*
 * Fills a patch entry header row with three children in the code text style: a fixed "LineEndings"
 * label, a 16 dp gap and the name of the left line ending. Each child gets its own scope, which is
 * entered and exited in order.
 */
package fleet.diff.frontend

import andel.text.LineEnding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import noria.NoriaContext
import noria.impl.Runtime

internal class PatchEntryHeaderLineEndingsContent(
  private val leftLineEnding: LineEnding,
) : (RowScope) -> Unit {
  override fun invoke(rowCx: RowScope): Unit {
    // The row scope is cast to NoriaContext so it can open scopes and be passed to UiText; a
    // RowScope that is not a NoriaContext would throw ClassCastException here.
    Runtime.enterScope(rowCx as NoriaContext, 173)
    UiText(rowCx, "LineEndings", style = TextStyleKeys.code)
    Runtime.exitScope(rowCx)
    Runtime.enterScope(rowCx, 174)
    Spacer(rowCx, Modifier.width(16.dp))
    Runtime.exitScope(rowCx)
    Runtime.enterScope(rowCx, 175)
    UiText(rowCx, leftLineEnding.name, style = TextStyleKeys.code)
    Runtime.exitScope(rowCx)
  }
}
