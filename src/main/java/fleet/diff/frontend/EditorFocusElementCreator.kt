/*
 * Function object that, inside a database change scope, creates a new editor focus element
 * referring to the editor captured at construction; each call creates a fresh entity.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.ChangeScope

import fleet.common.document.EditorEntity

internal class EditorFocusElementCreator(private val editor: EditorEntity) :
  (ChangeScope) -> GitDiffDeltaFocusElement.EditorElement {

  override fun invoke(changeScope: ChangeScope): GitDiffDeltaFocusElement.EditorElement =
    changeScope.new(GitDiffDeltaFocusElement.EditorElement::class) {
      this.editor = this@EditorFocusElementCreator.editor
    }
}
