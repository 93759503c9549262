/*
 * Builds the database schema for DiffMarkup and returns the factory that creates its entity
 * objects. registerSchema first records the supertypes, then binds DiffMarkup's overriding
 * properties to attributes those supertypes already declare. It then declares the one attribute
 * DiffMarkup adds, and finally reads every attribute id into a DiffMarkupGeneratedSchema. The
 * final lookups run after the declaration, so every attribute they assert on has been declared by
 * then.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.RetractableEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

import fleet.common.document.DocumentComponentEntity
import fleet.frontend.document.DocumentMarkupEntity
import fleet.frontend.editor.EditorComponentEntity

object DiffMarkupGeneratedRegistrar : SchemaRegistrar {
  /**
   * Runs with the SchemaBuilder as receiver, which is passed as this to each RT helper; the
   * returned factory builds DiffMarkupGeneratedImpl objects that all share the resolved ids.
   */
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, DocumentComponentEntity::class)
    RTsuperclass(this, RetractableEntity::class)
    RTsuperclass(this, DocumentMarkupEntity::class)
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, DocumentComponentEntity::class)
    RTsuperclass(this, EditorComponentEntity::class)
    RTsuperclass(this, DiffMarkup::class)
    // Bind already declared attributes to DiffMarkup's own properties
    val diffModalEntityAttr = RTfindAttribute(this, DiffMarkup::diffModalEntity)
    // A null result means the attribute is not declared yet, and the binding is skipped. For
    // diffModalEntity this happens unless it was declared earlier, because its own declaration
    // only comes further down.
    if (diffModalEntityAttr != null) {
      RTaddPropertyToAttribute(this, diffModalEntityAttr, DiffMarkup::diffModalEntity)
    }
    val debugNameAttr = RTfindAttribute(this, DocumentMarkupEntity::debugName)
    if (debugNameAttr != null) {
      RTaddPropertyToAttribute(this, debugNameAttr, DiffMarkup::debugName)
    }
    // Looked up through the star-projected DocumentComponentEntity property, because document
    // belongs to that type rather than to DocumentMarkupEntity.
    val documentAttr = RTfindAttribute(this, DocumentComponentEntity<*>::document)
    if (documentAttr != null) {
      RTaddPropertyToAttribute(this, documentAttr, DiffMarkup::document)
    }
    val gutterWidgetsAttr = RTfindAttribute(this, DocumentMarkupEntity::gutterWidgets)
    if (gutterWidgetsAttr != null) {
      RTaddPropertyToAttribute(this, gutterWidgetsAttr, DiffMarkup::gutterWidgets)
    }
    val inlaysAttr = RTfindAttribute(this, DocumentMarkupEntity::inlays)
    if (inlaysAttr != null) {
      RTaddPropertyToAttribute(this, inlaysAttr, DiffMarkup::inlays)
    }
    val interlinesAttr = RTfindAttribute(this, DocumentMarkupEntity::interlines)
    if (interlinesAttr != null) {
      RTaddPropertyToAttribute(this, interlinesAttr, DiffMarkup::interlines)
    }
    val intervalsAttr = RTfindAttribute(this, DocumentMarkupEntity::intervals)
    if (intervalsAttr != null) {
      RTaddPropertyToAttribute(this, intervalsAttr, DiffMarkup::intervals)
    }
    val layerAttr = RTfindAttribute(this, DocumentMarkupEntity::layer)
    if (layerAttr != null) {
      RTaddPropertyToAttribute(this, layerAttr, DiffMarkup::layer)
    }
    val postlinesAttr = RTfindAttribute(this, DocumentMarkupEntity::postlines)
    if (postlinesAttr != null) {
      RTaddPropertyToAttribute(this, postlinesAttr, DiffMarkup::postlines)
    }
    val editorAttr = RTfindAttribute(this, EditorComponentEntity<*>::editor)
    if (editorAttr != null) {
      RTaddPropertyToAttribute(this, editorAttr, DiffMarkup::editor)
    }
    // Declares diffModalEntity under its fully qualified name with the given schema flags; it is
    // the only attribute this registrar declares, and every other attribute comes from a
    // supertype.
    RTdeclareAttribute<DiffMarkup, DiffModalEntity>(this, DiffMarkup::diffModalEntity, "fleet.diff.frontend.DiffMarkup/diffModalEntity", RTSchemaConstructor(false, true, false, false, false, true, true, false))
    // Each id is looked up again and asserted with !!, so a missing attribute throws
    // NullPointerException here instead of leaving a bad id in the schema; the ids are widened to
    // Long for storage.
    return DiffMarkupGeneratedSchema(
      documentAttr = RTfindAttribute(this, DocumentComponentEntity<*>::document)!!.toLong(),
      debugNameAttr = RTfindAttribute(this, DocumentMarkupEntity::debugName)!!.toLong(),
      gutterWidgetsAttr = RTfindAttribute(this, DocumentMarkupEntity::gutterWidgets)!!.toLong(),
      inlaysAttr = RTfindAttribute(this, DocumentMarkupEntity::inlays)!!.toLong(),
      interlinesAttr = RTfindAttribute(this, DocumentMarkupEntity::interlines)!!.toLong(),
      intervalsAttr = RTfindAttribute(this, DocumentMarkupEntity::intervals)!!.toLong(),
      layerAttr = RTfindAttribute(this, DocumentMarkupEntity::layer)!!.toLong(),
      postlinesAttr = RTfindAttribute(this, DocumentMarkupEntity::postlines)!!.toLong(),
      editorAttr = RTfindAttribute(this, EditorComponentEntity<*>::editor)!!.toLong(),
      diffModalEntityAttr = RTfindAttribute(this, DiffMarkup::diffModalEntity)!!.toLong(),
    )
  }
}
