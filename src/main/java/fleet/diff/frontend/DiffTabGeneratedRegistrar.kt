/*
 * Registers the DiffTab entity schema with the SchemaBuilder. It records LegacyEntity and DiffTab
 * as superclasses and binds each of the six DiffTab properties to its attribute if a lookup
 * already finds one. It then declares all six attributes under string keys with their storage
 * flags. Last, it looks each attribute up again and passes the six ids to DiffTabGeneratedSchema,
 * which becomes the returned EntityFactory.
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

object DiffTabGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(DiffTab::class)
    // RTfindAttribute can return null. The ?.let then skips the binding quietly, unlike the !!
    // lookups at the end, which fail instead.
    RTfindAttribute(DiffTab::name)?.let { attr ->
      RTaddPropertyToAttribute(attr, DiffTab::name)
    }
    RTfindAttribute(DiffTab::leftSideTitle)?.let { attr ->
      RTaddPropertyToAttribute(attr, DiffTab::leftSideTitle)
    }
    RTfindAttribute(DiffTab::rightSideTitle)?.let { attr ->
      RTaddPropertyToAttribute(attr, DiffTab::rightSideTitle)
    }
    RTfindAttribute(DiffTab::leftEditor)?.let { attr ->
      RTaddPropertyToAttribute(attr, DiffTab::leftEditor)
    }
    RTfindAttribute(DiffTab::rightEditor)?.let { attr ->
      RTaddPropertyToAttribute(attr, DiffTab::rightEditor)
    }
    RTfindAttribute(DiffTab::diff)?.let { attr ->
      RTaddPropertyToAttribute(attr, DiffTab::diff)
    }
    // diff is indexed and nullable but not unlimited. None of the six attributes is unique,
    // persistent, symbolic or transient, and all six are synchronized.
    RTdeclareAttribute(
      DiffTab::diff,
      "fleet.diff.frontend.DiffTab/diff",
      constructor = RTSchemaConstructor(
        unique = false,
        indexed = true,
        persistent = false,
        isSymbolic = false,
        isNullable = true,
        isUnlimited = false,
        isSynchronized = true,
        isTransient = false,
      ),
    )
    // The two editor attributes carry the same flags as diff except isUnlimited = true.
    RTdeclareAttribute(
      DiffTab::leftEditor,
      "fleet.diff.frontend.DiffTab/leftEditor",
      constructor = RTSchemaConstructor(
        unique = false,
        indexed = true,
        persistent = false,
        isSymbolic = false,
        isNullable = true,
        isUnlimited = true,
        isSynchronized = true,
        isTransient = false,
      ),
    )
    // Both titles and name share one set of flags: not indexed and not nullable, unlike the editor
    // and diff attributes.
    RTdeclareAttribute(
      DiffTab::leftSideTitle,
      "fleet.diff.frontend.DiffTab/leftSideTitle",
      constructor = RTSchemaConstructor(
        unique = false,
        indexed = false,
        persistent = false,
        isSymbolic = false,
        isNullable = false,
        isUnlimited = false,
        isSynchronized = true,
        isTransient = false,
      ),
    )
    RTdeclareAttribute(
      DiffTab::name,
      "fleet.diff.frontend.DiffTab/name",
      constructor = RTSchemaConstructor(
        unique = false,
        indexed = false,
        persistent = false,
        isSymbolic = false,
        isNullable = false,
        isUnlimited = false,
        isSynchronized = true,
        isTransient = false,
      ),
    )
    RTdeclareAttribute(
      DiffTab::rightEditor,
      "fleet.diff.frontend.DiffTab/rightEditor",
      constructor = RTSchemaConstructor(
        unique = false,
        indexed = true,
        persistent = false,
        isSymbolic = false,
        isNullable = true,
        isUnlimited = true,
        isSynchronized = true,
        isTransient = false,
      ),
    )
    RTdeclareAttribute(
      DiffTab::rightSideTitle,
      "fleet.diff.frontend.DiffTab/rightSideTitle",
      constructor = RTSchemaConstructor(
        unique = false,
        indexed = false,
        persistent = false,
        isSymbolic = false,
        isNullable = false,
        isUnlimited = false,
        isSynchronized = true,
        isTransient = false,
      ),
    )
    // Each lookup must succeed once the declarations above have run. A null result makes !! throw
    // a NullPointerException and aborts registration. toLong converts each found attribute into
    // the Long fields the schema stores.
    return DiffTabGeneratedSchema(
      diffAttr = RTfindAttribute(DiffTab::diff)!!.toLong(),
      leftEditorAttr = RTfindAttribute(DiffTab::leftEditor)!!.toLong(),
      leftSideTitleAttr = RTfindAttribute(DiffTab::leftSideTitle)!!.toLong(),
      nameAttr = RTfindAttribute(DiffTab::name)!!.toLong(),
      rightEditorAttr = RTfindAttribute(DiffTab::rightEditor)!!.toLong(),
      rightSideTitleAttr = RTfindAttribute(DiffTab::rightSideTitle)!!.toLong(),
    )
  }
}
