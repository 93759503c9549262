/*
 * Renders one diff interline: a strip that shows only a slice of the left editor's lines, tinted
 * as a deletion or a modification and aligned with the host editor's gutter. Layout values and the
 * horizontal scroll state come from the host editor's meta map, and the scroll state is wrapped so
 * the strip and the host scroll together. The sliced editor data is built inside a reactive cell
 * and rendered through a boundary with its own scroll-preserver anchor. When the interline is
 * closeable, an overlay in the top-right corner holds a close button that deletes the interline's
 * diff modal.
 */
package fleet.diff.frontend

import andel.intervals.Intervals
import andel.intervals.plus
import andel.lines.slice

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.physicalPadding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import fleet.common.document.documentFileEntity
import fleet.common.document.mediaType
import fleet.compose.runtime.CellConsumer
import fleet.compose.runtime.rememberCell
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.components.tinyGhostButtonStyle
import fleet.compose.theme.density
import fleet.compose.theme.keys.textAttrs
import fleet.compose.theme.theme
import fleet.frontend.LocalPluginScope
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.editor.EditorSettingsKey
import fleet.frontend.ui.editor.dbEditorSettings
import fleet.frontend.ui.editor.editorData
import fleet.frontend.ui.editor.editorModel
import fleet.frontend.ui.editor.editorWithGutterView
import fleet.util.AtomicRef
import fleet.util.openmap.BoundedOpenMap

import noria.NoriaContext
import noria.memo
import noria.state
import noria.model.EditorScheme
import noria.model.components.editor.RenderLineNumbers
import noria.ui.withModifier
import noria.ui.components.editor.BlameGutterWidth
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorHorizontalScrollState
import noria.ui.components.editor.EditorMinWidthKey
import noria.ui.components.editor.EditorVerticalScrollbarAreaWidth
import noria.ui.components.editor.GutterWidgetsWidth
import noria.ui.components.editor.HiddenCaretsKey
import noria.ui.components.editor.LineAreaWidth
import noria.ui.components.editor.PaintCurrentLine
import noria.ui.core.LocalScrollPreserverAnchor
import noria.ui.core.boundary

/**
 * The meta map must contain EditorHorizontalScrollState and EditorMinWidthKey, because both are
 * read with a non-null assertion and a missing key throws. The other width keys fall back to zero.
 */
@Composable
fun NoriaContext.renderDiffInterline(
  interline: DiffInterline,
  meta: BoundedOpenMap<EditorData, Any>
) {
  val leftEditor = interline.leftEditor
  val pluginScope = LocalPluginScope.current
  // Only the modified range of the left editor is painted.
  val paintRange = interline.leftEditorPaintRange
  // The same scheme key also tints the markup interval and sets the end colour of the close
  // button's gradient.
  val diffEditorBackground = if (interline.isDeletion) EditorScheme.diffDeletedWithBorder else EditorScheme.diffModifiedWithBorder
  val editorScrollState = meta[EditorHorizontalScrollState]!!
  val scrollBarWidth = meta[EditorVerticalScrollbarAreaWidth] ?: 0
  // The getter reads the host editor's scroll state, so both views share one offset. Every update
  // goes through the host state. Suppose the sliced editor reports a contentSize that differs from
  // the host's. The old value is then returned unchanged, so the strip cannot shrink the host's
  // scroll range, while an update that keeps the same size passes through.
  val interlineScrollState = state(
    { read(editorScrollState) },
    { f ->
      editorScrollState.update {
        val updated = f(it)
        // keep the current scroll state if the update changes the content size
        if (it.contentSize != updated.contentSize) {
          it
        }
        else {
          updated
        }
      }
    }
  )
  Box(propagateMinConstraints = true) {
    val blameWidth = meta[BlameGutterWidth]
    // The blame gutter is narrowed by 4dp, so a 20dp blame gutter gives 16dp. This width is used
    // both for the leading Spacer and for the editor's BlameGutterWidth, and an absent key gives
    // 0dp.
    val width = blameWidth?.minus(4.dp) ?: 0.dp
    val gutterSize = meta[LineAreaWidth] ?: 0.dp
    val gutterWidgetsWidth = meta[GutterWidgetsWidth] ?: 0.dp

    // Editor settings with line numbers on, breakpoints and suggestions off.
    val settings = memo {
      dbEditorSettings(
        leftEditor.document.documentFileEntity?.fileAddress,
        leftEditor.document.mediaType
      ).assoc(
        EditorSettingsKey(EditorRenderingSettingsKeys.lineNumbers),
        RenderLineNumbers.On
      ).assoc(
        EditorSettingsKey(EditorRenderingSettingsKeys.showBreakpoints),
        false
      ).assoc(
        EditorSettingsKey(EditorRenderingSettingsKeys.showFileTemplatesSuggestion),
        false
      ).assoc(
        EditorSettingsKey(EditorRenderingSettingsKeys.showChooseLanguageSuggestion),
        false
      )
    }
    // The result is derived from the full left editor data and replaces only the lines layout, the
    // markup and the meta.
    val leftEditorData = rememberCell {
      val leftEditorData = editorData(
        leftEditor,
        theme,
        settings
      )
      // Slicing the lines layout to paintRange.start..paintRange.end means only those lines are
      // laid out and measured.
      val linesLayout = leftEditorData.linesLayout.slice(paintRange.start, paintRange.end)
      // A single interval covering paintRange is added on top of the existing markup, so the whole
      // visible slice gets the diff background.
      val markup = leftEditorData.markup + Intervals.fromSingle(0L, paintRange, true, true, diffEditorBackground)
      // the editor scrolls horizontally with the interline scroll state
      val editorMeta = leftEditorData.meta
        .assoc(HiddenCaretsKey, true)
        .assoc(PaintCurrentLine, false)
        .assoc(EditorHorizontalScrollState, interlineScrollState)
        .assoc(EditorMinWidthKey, meta[EditorMinWidthKey]!!)
        .let {
          // Each width is overridden only when it is positive. Otherwise the key keeps whatever
          // the left editor data already had.
          if (gutterSize > 0.dp) it.assoc(LineAreaWidth, gutterSize)
          else it
        }
        .let {
          if (gutterWidgetsWidth > 0.dp) it.assoc(GutterWidgetsWidth, gutterWidgetsWidth)
          else it
        }
        .let {
          if (width > 0.dp) it.assoc(BlameGutterWidth, width)
          else it
        }
      leftEditorData.copy(
        linesLayout = linesLayout,
        markup = markup,
        meta = editorMeta
      )
    }
    // The Unit key means the model is created once for this composition and is not rebuilt on
    // recomposition.
    val editorModel = remember(Unit) { leftEditor.editorModel(pluginScope, false) }
    Row(Modifier.fillMaxWidth()) {
      Spacer(Modifier.width(width))

      // Providing a fresh empty AtomicRef gives this nested editor its own scroll-preserver anchor
      // instead of the enclosing one.
      CompositionLocalProvider(LocalScrollPreserverAnchor provides AtomicRef(null)) {
        boundary {
          CellConsumer(leftEditorData) { leftEditorData ->
            editorWithGutterView(leftEditorData, editorModel)
          }
        }
      }
    }

    if (interline.closeable) {
      // matchParentSize makes the overlay cover exactly the editor row, so the button sits over
      // the editor without changing its size.
      Box(modifier = Modifier.matchParentSize(), propagateMinConstraints = true) {
        Row(
          Modifier.align(Alignment.TopEnd).padding(vertical = Thickness.regular).fillMaxHeight(),
          propagateMinConstraints = true
        ) {
          // The 4dp spacer fades from transparent to the diff background so text under the button
          // blends out. If the theme gives no background colour, the spacer is left plain.
          val gradientWidth = 4.dp
          val start = Color.Transparent
          val end = theme.textAttrs(diffEditorBackground).backgroundColor
          val rowModifier = if (end != null) {
            Modifier.background(
              Brush.horizontalGradient(
                listOf(
                  start,
                  end
                )
              )
            )
          }
          else {
            Modifier
          }
          Spacer(rowModifier.width(gradientWidth))

          Box(contentAlignment = Alignment.TopStart) {
            // Top padding is 2dp converted to pixels with the theme density. Right padding equals
            // the scrollbar width, which keeps the button clear of the vertical scrollbar.
            withModifier(
              Modifier
                .physicalPadding(top = with(density) { 2.dp.roundToPx() }, right = scrollBarWidth)
                .tooltip("Close")
            ) {
              Button(
                onClick = {
                  pluginScope.changeAsync {
                    delete(interline.diffModal)
                  }
                },
                icon = IconKeys.close,
                style = tinyGhostButtonStyle()
              )
            }
          }
        }
      }
    }
  }
}
