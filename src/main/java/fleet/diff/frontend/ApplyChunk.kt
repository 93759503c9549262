package fleet.diff.frontend

import andel.editor.replace
import andel.lines.GutterWidget
import andel.text.Text
import andel.text.TextRange

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.common.document.EditorEntity
import fleet.frontend.editor.edit
import fleet.kernel.plugins.PluginScope

import noria.model.ThemeKey
import noria.model.Trigger

/**
 * One diff chunk to apply: the text of fromRange in fromText replaces toRange in toEditor's
 * document (an empty fromRange reverts an addition), then cleanup runs in the same change.
 */
data class ApplyChunk(
  val fromRange: TextRange,
  val toRange: TextRange,
  val fromText: Text,
  val toEditor: EditorEntity,
  val cleanup: (ChangeScope.() -> Unit)?,
) {
  fun apply(pluginScope: PluginScope) {
    // The replacement is cut before the async change runs, from the fromText given here.
    val replacement = fromText.charSequence().subSequence(fromRange.start.toInt(), fromRange.end.toInt()).toString()
    pluginScope.changeAsync {
      // The editor may be gone by the time the change runs; then neither the edit nor the cleanup
      // happens.
      if (toEditor.exists()) {
        toEditor.edit(this) { document.replace(toRange, replacement) }
        // Cleanup runs after the edit and in the same change, so it sees the edited document.
        cleanup?.invoke(this)
      }
    }
  }
}

/**
 * A gutter button that applies a chunk.
 */
class ApplyWidget(
  val icon: ThemeKey<String>,
  val tooltip: String?,
  val trigger: Trigger?,
  val apply: (PluginScope) -> Unit,
) : GutterWidget
