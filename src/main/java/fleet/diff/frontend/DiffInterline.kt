package fleet.diff.frontend

import andel.lines.Interline
import andel.lines.LineBasedHeight
import andel.text.TextRange

import fleet.common.document.EditorEntity

/**
 * An interline attached between editor lines for a diff chunk, tying together both editors and the
 * left paint range for the modal.
 */
data class DiffInterline(override val binding: Interline.Binding,
                         override val height: LineBasedHeight,
                         val id: Long,
                         val diffModal: DiffModalEntity,
                         val leftEditor: EditorEntity,
                         val rightEditor: EditorEntity,
                         val leftEditorPaintRange: TextRange,
                         val closeable: Boolean,
                         val isDeletion: Boolean) : Interline {
  /**
   * Always focusable and always passes events on, so controls inside it stay interactive.
   */
  override val focusable: Boolean = true
  override val propagateEvents: Boolean = true
}
