/*
 * Defines a markup entity that is both document markup and an editor component over a
 * DocumentComponent, carries a diff modal entity reference, and takes its key from the
 * editor-component side.
 */
package fleet.diff.frontend

import andel.editor.DocumentComponent
import andel.editor.DocumentComponentKey

import com.jetbrains.rhizomedb.CascadeDeleteBy

import fleet.frontend.document.DocumentMarkupEntity
import fleet.frontend.editor.EditorComponentEntity

interface AddedLinesMarkupEntity : DocumentMarkupEntity, EditorComponentEntity<DocumentComponent> {
    @CascadeDeleteBy
    var diffModalEntity: DiffModalEntity

    // Both supertypes provide a key; the editor-scoped one is used.
    override val key: DocumentComponentKey<DocumentComponent>
        get() = super<EditorComponentEntity>.key
}
