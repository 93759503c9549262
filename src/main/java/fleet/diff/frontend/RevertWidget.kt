/*
 * Builds gutter widgets that apply a diff chunk and registers renderers that draw them as tiny
 * ghost buttons. inlineRevertWidget turns two interval ids into text ranges and wraps them in an
 * ApplyChunk with the undo icon, while interlineRevertWidget and applyChunkWidget wrap a chunk
 * that already exists. registerDiffGutterWidgets maps each widget class to renderApplyWidget, and
 * a click passes the current plugin scope to the chunk's apply.
 */
package fleet.diff.frontend

import andel.editor.toRange
import andel.intervals.Intervals
import andel.text.TextRange

import androidx.compose.runtime.Composable

import com.jetbrains.rhizomedb.ChangeScope

import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.tinyGhostButtonStyle
import fleet.compose.theme.components.withTooltip
import fleet.frontend.gutterWidgetRenderer
import fleet.frontend.icons.IconKeys
import fleet.frontend.localPluginScope
import fleet.frontend.ui.triggers.GitActionId
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext
import noria.model.ThemeKey
import noria.model.Trigger

fun inlineRevertWidget(
  fromIntervals: Intervals<Long, *>,
  fromRangeId: Long,
  fromDocument: DocumentEntity,
  toIntervals: Intervals<Long, *>,
  toRangeId: Long,
  toEditor: EditorEntity,
  cleanup: (ChangeScope.() -> Unit)? = null,
): RevertGutterWidget {
  // A missing source range becomes the empty range at offset 0, but the target range is required,
  // so an unknown toRangeId throws.
  val fromTextRange = fromIntervals.findById(fromRangeId)?.toRange() ?: TextRange(0, 0)
  val toTextRange = toIntervals.findById(toRangeId)!!.toRange()
  return RevertGutterWidget(
    ApplyChunk(fromTextRange, toTextRange, fromDocument.text, toEditor, cleanup),
    IconKeys.undo
  )
}

fun interlineRevertWidget(chunk: ApplyChunk): RevertGutterWidget {
  return RevertGutterWidget(chunk, IconKeys.Vcs.applyLeft)
}

fun applyChunkWidget(
  chunk: ApplyChunk,
  icon: ThemeKey<String>,
  tooltip: String? = null,
  trigger: Trigger? = null,
): ApplyWidget {
  // The widget holds only a closure over the chunk, so its renderer never needs the chunk type.
  return ApplyWidget(icon, tooltip, trigger) { ps ->
    chunk.apply(ps)
  }
}

fun ContributionScope.registerDiffGutterWidgets() {
  gutterWidgetRenderer(ApplyWidget::class) { widget, _, _ ->
    renderApplyWidget(widget.icon, widget.tooltip, widget.trigger) { ps ->
      widget.apply.invoke(ps)
    }
  }
  // Revert widgets always get the Revert tooltip and GitRevert trigger, whichever icon they carry.
  gutterWidgetRenderer(RevertGutterWidget::class) { widget, _, _ ->
    renderApplyWidget(
      icon = widget.icon,
      trigger = GitActionId.GitRevert.id,
      tooltip = "Revert", // todo localize
    ) { ps ->
      widget.chunk.apply(ps)
    }
  }
}

@Composable
private fun NoriaContext.renderApplyWidget(
  icon: ThemeKey<String>,
  tooltip: String?,
  trigger: Trigger?,
  apply: (PluginScope) -> Unit,
) {
  // The scope is read during composition because the click callback runs outside it, where
  // composition locals can't be read.
  val pluginScope = localPluginScope.current
  withTooltip(tooltip, trigger) {
    Button(
      icon = icon,
      style = tinyGhostButtonStyle()
    ) {
      apply(pluginScope)
    }
  }
}
