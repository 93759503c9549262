/*
 * Registers the AddedLinesMarkupEntity schema and builds the schema object the implementation
 * reads its attribute ids from. It names the supertypes first, then binds inherited properties to
 * existing attributes, and then declares diffModalEntity. Last, it looks up all ten ids.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.RetractableEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

import fleet.common.document.DocumentComponentEntity
import fleet.frontend.document.DocumentMarkupEntity
import fleet.frontend.editor.EditorComponentEntity

object AddedLinesMarkupEntityGeneratedRegistrar : SchemaRegistrar {
  /**
   * This is an extension on SchemaBuilder, so every RT call below receives the builder as this.
   */
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // These calls register each supertype, ending with AddedLinesMarkupEntity itself. All of them
    // happen before any RTfindAttribute lookup.
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, DocumentComponentEntity::class)
    RTsuperclass(this, RetractableEntity::class)
    RTsuperclass(this, DocumentMarkupEntity::class)
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, DocumentComponentEntity::class)
    RTsuperclass(this, EditorComponentEntity::class)
    RTsuperclass(this, AddedLinesMarkupEntity::class)
    // Each run block finds the attribute bound to a parent property and attaches this interface's
    // same-named property to it, so both resolve to one attribute. A null lookup skips the binding
    // rather than failing.
    run {
      // This lookup runs before diffModalEntity is declared further down, so it binds only if the
      // builder already knows that attribute.
      val aid = RTfindAttribute(this, AddedLinesMarkupEntity::diffModalEntity)
      if (aid != null) RTaddPropertyToAttribute(this, aid, AddedLinesMarkupEntity::diffModalEntity)
    }
    run {
      val aid = RTfindAttribute(this, DocumentMarkupEntity::debugName)
      if (aid != null) RTaddPropertyToAttribute(this, aid, AddedLinesMarkupEntity::debugName)
    }
    run {
      val aid = RTfindAttribute(this, DocumentComponentEntity<*>::document)
      if (aid != null) RTaddPropertyToAttribute(this, aid, AddedLinesMarkupEntity::document)
    }
    run {
      val aid = RTfindAttribute(this, DocumentMarkupEntity::gutterWidgets)
      if (aid != null) RTaddPropertyToAttribute(this, aid, AddedLinesMarkupEntity::gutterWidgets)
    }
    run {
      val aid = RTfindAttribute(this, DocumentMarkupEntity::inlays)
      if (aid != null) RTaddPropertyToAttribute(this, aid, AddedLinesMarkupEntity::inlays)
    }
    run {
      val aid = RTfindAttribute(this, DocumentMarkupEntity::interlines)
      if (aid != null) RTaddPropertyToAttribute(this, aid, AddedLinesMarkupEntity::interlines)
    }
    run {
      val aid = RTfindAttribute(this, DocumentMarkupEntity::intervals)
      if (aid != null) RTaddPropertyToAttribute(this, aid, AddedLinesMarkupEntity::intervals)
    }
    run {
      val aid = RTfindAttribute(this, DocumentMarkupEntity::layer)
      if (aid != null) RTaddPropertyToAttribute(this, aid, AddedLinesMarkupEntity::layer)
    }
    run {
      val aid = RTfindAttribute(this, DocumentMarkupEntity::postlines)
      if (aid != null) RTaddPropertyToAttribute(this, aid, AddedLinesMarkupEntity::postlines)
    }
    run {
      val aid = RTfindAttribute(this, EditorComponentEntity<*>::editor)
      if (aid != null) RTaddPropertyToAttribute(this, aid, AddedLinesMarkupEntity::editor)
    }
    // This declares the one attribute owned by this type, named by the interface's qualified name
    // and property. It must precede the return's lookup, which would otherwise throw.
    RTdeclareAttribute(this, AddedLinesMarkupEntity::diffModalEntity, "fleet.diff.frontend.AddedLinesMarkupEntity/diffModalEntity", RTSchemaConstructor(false, true, false, false, false, true, true, false))
    // Each lookup uses !!, so a missing attribute throws here. The arguments are positional, from
    // document through diffModalEntity, and their order must match the schema constructor.
    return AddedLinesMarkupEntityGeneratedSchema(RTfindAttribute(this, DocumentComponentEntity<*>::document)!!, RTfindAttribute(this, DocumentMarkupEntity::debugName)!!, RTfindAttribute(this, DocumentMarkupEntity::gutterWidgets)!!, RTfindAttribute(this, DocumentMarkupEntity::inlays)!!, RTfindAttribute(this, DocumentMarkupEntity::interlines)!!, RTfindAttribute(this, DocumentMarkupEntity::intervals)!!, RTfindAttribute(this, DocumentMarkupEntity::layer)!!, RTfindAttribute(this, DocumentMarkupEntity::postlines)!!, RTfindAttribute(this, EditorComponentEntity<*>::editor)!!, RTfindAttribute(this, AddedLinesMarkupEntity::diffModalEntity)!!)
  }
}
