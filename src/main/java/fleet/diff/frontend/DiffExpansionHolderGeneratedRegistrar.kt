/*
 * Registers the DiffExpansionHolder schema with the database. It declares the supertypes, links
 * the inherited document and editor attributes and the expanded attribute to this type's
 * properties, and declares the expanded attribute. It then returns a schema object carrying the
 * three attribute ids.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

import fleet.common.document.DocumentComponentEntity
import fleet.frontend.editor.EditorComponentEntity

public object DiffExpansionHolderGeneratedRegistrar : SchemaRegistrar {
  public override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(DocumentComponentEntity::class)
    RTsuperclass(EditorComponentEntity::class)
    RTsuperclass(DiffExpansionHolder::class)
    // Each link runs only when the lookup finds an attribute; a null result skips it.
    RTfindAttribute(DiffExpansionHolder::expanded)?.also {
      RTaddPropertyToAttribute(it, DiffExpansionHolder::expanded)
    }
    RTfindAttribute(DocumentComponentEntity<*>::document)?.also {
      RTaddPropertyToAttribute(it, DiffExpansionHolder::document)
    }
    RTfindAttribute(EditorComponentEntity<*>::editor)?.also {
      RTaddPropertyToAttribute(it, DiffExpansionHolder::editor)
    }
    // The constructor flags are passed by position; only the seventh is true.
    RTdeclareAttribute(DiffExpansionHolder::expanded, "fleet.diff.frontend.DiffExpansionHolder/expanded",
                       RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // The !! calls require each lookup to succeed at this point; a missing attribute throws
    // NullPointerException.
    return DiffExpansionHolderGeneratedSchema(RTfindAttribute(DocumentComponentEntity<*>::document)!!.toLong(), RTfindAttribute(EditorComponentEntity<*>::editor)!!.toLong(), RTfindAttribute(DiffExpansionHolder::expanded)!!.toLong())
  }
  
}
