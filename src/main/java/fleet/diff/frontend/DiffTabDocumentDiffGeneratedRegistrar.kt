/*
 * Registers the DiffTabDocumentDiff entity schema with the schema builder and returns a factory
 * that carries the numeric ids of its attributes. It records the type chain first. It then binds
 * attributes that can already be found, both the entity's own and those inherited from
 * DocumentDiff and DocumentComponentEntity, to the DiffTabDocumentDiff properties. Next it
 * declares the two markup attributes under fixed string names. Finally it looks up all eight
 * attributes again to build DiffTabDocumentDiffGeneratedSchema. Those final lookups use !!, so any
 * attribute that does not resolve by then makes registration throw.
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

object DiffTabDocumentDiffGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // The four types are registered as superclasses before any attribute is bound or declared.
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(DocumentComponentEntity::class)
    RTsuperclass(DocumentDiff::class)
    RTsuperclass(DiffTabDocumentDiff::class)

    // The lookup can return null, and ?.let then skips the binding instead of failing.
    RTfindAttribute(DiffTabDocumentDiff::leftMarkup)?.let {
      RTaddPropertyToAttribute(it, DiffTabDocumentDiff::leftMarkup)
    }

    RTfindAttribute(DiffTabDocumentDiff::rightMarkup)?.let {
      RTaddPropertyToAttribute(it, DiffTabDocumentDiff::rightMarkup)
    }

    // inherited attributes are also registered under the DiffTabDocumentDiff properties
    RTfindAttribute(DocumentDiff::oldDocument)?.let {
      RTaddPropertyToAttribute(it, DiffTabDocumentDiff::oldDocument)
    }

    RTfindAttribute(DocumentDiff::diffOperation)?.let {
      RTaddPropertyToAttribute(it, DiffTabDocumentDiff::diffOperation)
    }

    RTfindAttribute(DocumentDiff::diff)?.let {
      RTaddPropertyToAttribute(it, DiffTabDocumentDiff::diff)
    }

    RTfindAttribute(DocumentDiff::conflictMarkup)?.let {
      RTaddPropertyToAttribute(it, DiffTabDocumentDiff::conflictMarkup)
    }

    RTfindAttribute(DocumentDiff::lineStatusDiff)?.let {
      RTaddPropertyToAttribute(it, DiffTabDocumentDiff::lineStatusDiff)
    }

    // The star projection is needed because document is looked up on the generic
    // DocumentComponentEntity type, yet it is bound to the DiffTabDocumentDiff property.
    RTfindAttribute(DocumentComponentEntity<*>::document)?.let {
      RTaddPropertyToAttribute(it, DiffTabDocumentDiff::document)
    }
    // Both markup attributes are declared with the same eight RTSchemaConstructor flags, and each
    // is named by its qualified class name plus the property name.
    RTdeclareAttribute(
      DiffTabDocumentDiff::leftMarkup,
      "fleet.diff.frontend.DiffTabDocumentDiff/leftMarkup",
      RTSchemaConstructor(false, true, false, false, false, false, true, false)
    )
    RTdeclareAttribute(
      DiffTabDocumentDiff::rightMarkup,
      "fleet.diff.frontend.DiffTabDocumentDiff/rightMarkup",
      RTSchemaConstructor(false, true, false, false, false, false, true, false)
    )
    // Each attribute id is widened with toLong and stored under a named field, so entities can
    // read values by id. The arguments are named, so their order does not matter.
    return DiffTabDocumentDiffGeneratedSchema(
      documentAttr = RTfindAttribute(DocumentComponentEntity<*>::document)!!.toLong(),
      conflictMarkupAttr = RTfindAttribute(DocumentDiff::conflictMarkup)!!.toLong(),
      diffAttr = RTfindAttribute(DocumentDiff::diff)!!.toLong(),
      diffOperationAttr = RTfindAttribute(DocumentDiff::diffOperation)!!.toLong(),
      lineStatusDiffAttr = RTfindAttribute(DocumentDiff::lineStatusDiff)!!.toLong(),
      oldDocumentAttr = RTfindAttribute(DocumentDiff::oldDocument)!!.toLong(),
      leftMarkupAttr = RTfindAttribute(DiffTabDocumentDiff::leftMarkup)!!.toLong(),
      rightMarkupAttr = RTfindAttribute(DiffTabDocumentDiff::rightMarkup)!!.toLong()
    )
  }
}
