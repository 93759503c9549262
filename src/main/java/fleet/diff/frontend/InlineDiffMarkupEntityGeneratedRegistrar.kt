/*
 * Registers the rhizomedb schema for InlineDiffMarkupEntity and returns the factory used to create
 * its entities. The steps run in a fixed order. First the supertypes are recorded. Next, each
 * attribute inherited from those supertypes is linked to the matching InlineDiffMarkupEntity
 * property. Then the entity's own inlineDiff attribute is declared. Finally, every attribute id is
 * looked up again and packed into InlineDiffMarkupEntityGeneratedSchema, which passes them to each
 * entity it creates.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

/**
 * The registration logic runs with a SchemaBuilder as receiver, so every RT call below acts on the
 * builder it was invoked on.
 */
public object InlineDiffMarkupEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // Supertypes are recorded one call per line in the listed order, ending with
    // InlineDiffMarkupEntity itself.
    RTsuperclass(com.jetbrains.rhizomedb.LegacyEntity::class)
    RTsuperclass(fleet.common.document.DocumentComponentEntity::class)
    RTsuperclass(com.jetbrains.rhizomedb.RetractableEntity::class)
    RTsuperclass(fleet.frontend.document.DocumentMarkupEntity::class)
    RTsuperclass(com.jetbrains.rhizomedb.LegacyEntity::class)
    RTsuperclass(fleet.common.document.DocumentComponentEntity::class)
    RTsuperclass(fleet.frontend.editor.EditorComponentEntity::class)
    RTsuperclass(fleet.diff.frontend.InlineDiffMarkupEntity::class)
    // Each find-then-link block links only when the lookup returns an attribute; a null result
    // skips the link without error. This inlineDiff lookup runs before the declaration further
    // down, so it links only if that attribute already exists at this point.
    RTfindAttribute(fleet.diff.frontend.InlineDiffMarkupEntity::inlineDiff)?.let { tuid -> 
      RTaddPropertyToAttribute(tuid, fleet.diff.frontend.InlineDiffMarkupEntity::inlineDiff)
    }
    // Each inherited attribute is found through the supertype's property and then also gets the
    // same-named InlineDiffMarkupEntity property, so both properties map to one attribute.
    RTfindAttribute(fleet.frontend.document.DocumentMarkupEntity::debugName)?.let { tuid -> 
      RTaddPropertyToAttribute(tuid, fleet.diff.frontend.InlineDiffMarkupEntity::debugName)
    }
    RTfindAttribute(fleet.common.document.DocumentComponentEntity<*>::document)?.let { tuid -> 
      RTaddPropertyToAttribute(tuid, fleet.diff.frontend.InlineDiffMarkupEntity::document)
    }
    RTfindAttribute(fleet.frontend.document.DocumentMarkupEntity::gutterWidgets)?.let { tuid -> 
      RTaddPropertyToAttribute(tuid, fleet.diff.frontend.InlineDiffMarkupEntity::gutterWidgets)
    }
    RTfindAttribute(fleet.frontend.document.DocumentMarkupEntity::inlays)?.let { tuid -> 
      RTaddPropertyToAttribute(tuid, fleet.diff.frontend.InlineDiffMarkupEntity::inlays)
    }
    RTfindAttribute(fleet.frontend.document.DocumentMarkupEntity::interlines)?.let { tuid -> 
      RTaddPropertyToAttribute(tuid, fleet.diff.frontend.InlineDiffMarkupEntity::interlines)
    }
    RTfindAttribute(fleet.frontend.document.DocumentMarkupEntity::intervals)?.let { tuid -> 
      RTaddPropertyToAttribute(tuid, fleet.diff.frontend.InlineDiffMarkupEntity::intervals)
    }
    RTfindAttribute(fleet.frontend.document.DocumentMarkupEntity::layer)?.let { tuid -> 
      RTaddPropertyToAttribute(tuid, fleet.diff.frontend.InlineDiffMarkupEntity::layer)
    }
    RTfindAttribute(fleet.frontend.document.DocumentMarkupEntity::postlines)?.let { tuid -> 
      RTaddPropertyToAttribute(tuid, fleet.diff.frontend.InlineDiffMarkupEntity::postlines)
    }
    RTfindAttribute(fleet.frontend.editor.EditorComponentEntity<*>::editor)?.let { tuid -> 
      RTaddPropertyToAttribute(tuid, fleet.diff.frontend.InlineDiffMarkupEntity::editor)
    }
    // Declares inlineDiff under its fully qualified name with the flags passed to
    // RTSchemaConstructor; it runs before the return so the inlineDiffAttr lookup there can find
    // it.
    RTdeclareAttribute(fleet.diff.frontend.InlineDiffMarkupEntity::inlineDiff, "fleet.diff.frontend.InlineDiffMarkupEntity/inlineDiff", RTSchemaConstructor(false, false, false,
        false, false, false, true, false))
    // Every id is fetched again with !!, so registration throws a NullPointerException if any
    // attribute is missing at this point; each id is then converted with toLong().
    return fleet.diff.frontend.InlineDiffMarkupEntityGeneratedSchema(
      documentAttr = RTfindAttribute(fleet.common.document.DocumentComponentEntity<*>::document)!!.toLong(),
      debugNameAttr = RTfindAttribute(fleet.frontend.document.DocumentMarkupEntity::debugName)!!.toLong(),
      gutterWidgetsAttr = RTfindAttribute(fleet.frontend.document.DocumentMarkupEntity::gutterWidgets)!!.toLong(),
      inlaysAttr = RTfindAttribute(fleet.frontend.document.DocumentMarkupEntity::inlays)!!.toLong(),
      interlinesAttr = RTfindAttribute(fleet.frontend.document.DocumentMarkupEntity::interlines)!!.toLong(),
      intervalsAttr = RTfindAttribute(fleet.frontend.document.DocumentMarkupEntity::intervals)!!.toLong(),
      layerAttr = RTfindAttribute(fleet.frontend.document.DocumentMarkupEntity::layer)!!.toLong(),
      postlinesAttr = RTfindAttribute(fleet.frontend.document.DocumentMarkupEntity::postlines)!!.toLong(),
      editorAttr = RTfindAttribute(fleet.frontend.editor.EditorComponentEntity<*>::editor)!!.toLong(),
      inlineDiffAttr = RTfindAttribute(fleet.diff.frontend.InlineDiffMarkupEntity::inlineDiff)!!.toLong()
    )
  }
}
