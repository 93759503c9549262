/*
 * Registers the DiffEditorEntity schema with rhizomedb. It first names the supertypes and binds
 * each interface property to an attribute that lookup can already find. It then declares the four
 * attributes with their flags. Finally it looks every attribute up again to build the factory that
 * holds their ids. The final lookups rely on the declarations coming first in this method.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

object DiffEditorEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // Both LegacyEntity and DiffEditorEntity are recorded as supertypes before any attribute work.
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(DiffEditorEntity::class)
    // The property is bound only when lookup returns an attribute. On null, ?.also skips the
    // binding and the property gets its attribute only from the RTdeclareAttribute call below.
    RTfindAttribute(DiffEditorEntity::owner)?.also { attr ->
      RTaddPropertyToAttribute(attr, DiffEditorEntity::owner)
    }
    RTfindAttribute(DiffEditorEntity::id)?.also { attr ->
      RTaddPropertyToAttribute(attr, DiffEditorEntity::id)
    }
    RTfindAttribute(DiffEditorEntity::document)?.also { attr ->
      RTaddPropertyToAttribute(attr, DiffEditorEntity::document)
    }
    RTfindAttribute(DiffEditorEntity::editor)?.also { attr ->
      RTaddPropertyToAttribute(attr, DiffEditorEntity::editor)
    }
    // Document, editor and owner are declared with the same flags: indexed, required and
    // cascade-delete. Each attribute is keyed by a fully qualified string name.
    RTdeclareAttribute(
      DiffEditorEntity::document,
      "fleet.diff.frontend.DiffEditorEntity/document",
      RTSchemaConstructor(
        anonymousEntity = false,
        cascadeDeleteBy = true,
        autoIncrement = false,
        interned = false,
        envAccessible = false,
        indexed = true,
        requiredAttr = true,
        routingKey = false
      )
    )
    RTdeclareAttribute(
      DiffEditorEntity::editor,
      "fleet.diff.frontend.DiffEditorEntity/editor",
      RTSchemaConstructor(
        anonymousEntity = false,
        cascadeDeleteBy = true,
        autoIncrement = false,
        interned = false,
        envAccessible = false,
        indexed = true,
        requiredAttr = true,
        routingKey = false
      )
    )
    // The id is required but, unlike the three entity references, is neither indexed nor
    // cascade-delete.
    RTdeclareAttribute(
      DiffEditorEntity::id,
      "fleet.diff.frontend.DiffEditorEntity/id",
      RTSchemaConstructor(
        anonymousEntity = false,
        cascadeDeleteBy = false,
        autoIncrement = false,
        interned = false,
        envAccessible = false,
        indexed = false,
        requiredAttr = true,
        routingKey = false
      )
    )
    RTdeclareAttribute(
      DiffEditorEntity::owner,
      "fleet.diff.frontend.DiffEditorEntity/owner",
      RTSchemaConstructor(
        anonymousEntity = false,
        cascadeDeleteBy = true,
        autoIncrement = false,
        interned = false,
        envAccessible = false,
        indexed = true,
        requiredAttr = true,
        routingKey = false
      )
    )
    // The !! asserts that each attribute now resolves after the declarations above. Each id is
    // widened to Long for the schema, which the implementation class reads on every get and set.
    return DiffEditorEntityGeneratedSchema(
      documentAttr = RTfindAttribute(DiffEditorEntity::document)!!.toLong(),
      editorAttr = RTfindAttribute(DiffEditorEntity::editor)!!.toLong(),
      idAttr = RTfindAttribute(DiffEditorEntity::id)!!.toLong(),
      ownerAttr = RTfindAttribute(DiffEditorEntity::owner)!!.toLong()
    )
  }
}
