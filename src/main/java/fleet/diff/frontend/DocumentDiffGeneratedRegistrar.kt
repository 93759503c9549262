/*
 * Builds the DocumentDiff schema in a fixed order. First it records the supertypes. Next it binds
 * each DocumentDiff property to an attribute the builder can already find. Then it declares the
 * diff-specific attributes under qualified string names. Last it looks up every attribute id and
 * packs them into DocumentDiffGeneratedSchema, which becomes the factory for the entities. The ids
 * are read only after the declarations, so all five declared attributes are known by that step.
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

object DocumentDiffGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, DocumentComponentEntity::class)
    RTsuperclass(this, DocumentDiff::class)

    // Each find-then-add step links this property to an attribute only if the lookup succeeds;
    // when the lookup returns null, the step does nothing.
    RTfindAttribute(this, DocumentDiff::oldDocument)?.let { RTaddPropertyToAttribute(this, it, DocumentDiff::oldDocument) }
    RTfindAttribute(this, DocumentDiff::diffOperation)?.let { RTaddPropertyToAttribute(this, it, DocumentDiff::diffOperation) }
    RTfindAttribute(this, DocumentDiff::diff)?.let { RTaddPropertyToAttribute(this, it, DocumentDiff::diff) }
    RTfindAttribute(this, DocumentDiff::conflictMarkup)?.let { RTaddPropertyToAttribute(this, it, DocumentDiff::conflictMarkup) }
    RTfindAttribute(this, DocumentDiff::lineStatusDiff)?.let { RTaddPropertyToAttribute(this, it, DocumentDiff::lineStatusDiff) }
    // No attribute is declared here for document. It relies on DocumentComponentEntity's document
    // attribute, whose lookup in the returned schema must succeed.
    RTfindAttribute(this, DocumentComponentEntity<*>::document)?.let { RTaddPropertyToAttribute(this, it, DocumentDiff::document) }

    // The names follow the pattern "type/property". Of the eight flags, diff, diffOperation and
    // lineStatusDiff all pass the same set, while conflictMarkup and oldDocument each pass a
    // different one.
    RTdeclareAttribute(this, DocumentDiff::conflictMarkup,
                               "fleet.diff.frontend.DocumentDiff/conflictMarkup", RTSchemaConstructor(false, true, false, false, true, false, false, false))
    RTdeclareAttribute(this, DocumentDiff::diff,
                               "fleet.diff.frontend.DocumentDiff/diff", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, DocumentDiff::diffOperation,
                               "fleet.diff.frontend.DocumentDiff/diffOperation", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, DocumentDiff::lineStatusDiff,
                               "fleet.diff.frontend.DocumentDiff/lineStatusDiff", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, DocumentDiff::oldDocument,
                               "fleet.diff.frontend.DocumentDiff/oldDocument", RTSchemaConstructor(false, true, false, false, false, true, true, false))

    // Every lookup uses !!, so if any attribute cannot be found, registration throws a
    // NullPointerException instead of building a schema with a missing id.
    return DocumentDiffGeneratedSchema(
      documentAttr = RTfindAttribute(this, DocumentComponentEntity<*>::document)!!.toLong(),
      conflictMarkupAttr = RTfindAttribute(this, DocumentDiff::conflictMarkup)!!.toLong(),
      diffAttr = RTfindAttribute(this, DocumentDiff::diff)!!.toLong(),
      diffOperationAttr = RTfindAttribute(this, DocumentDiff::diffOperation)!!.toLong(),
      lineStatusDiffAttr = RTfindAttribute(this, DocumentDiff::lineStatusDiff)!!.toLong(),
      oldDocumentAttr = RTfindAttribute(this, DocumentDiff::oldDocument)!!.toLong()
    )
  }
}
