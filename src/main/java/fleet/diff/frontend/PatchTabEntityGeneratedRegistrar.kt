/*
 * Registers the schema for PatchTabEntity and returns the factory that creates its entities. It
 * first records the supertypes. It then binds each inherited or own attribute that already exists
 * to the matching PatchTabEntity property. Next it declares the five attributes PatchTabEntity
 * adds itself. Finally it reads back all thirteen attribute ids into a
 * PatchTabEntityGeneratedSchema. The final lookups depend on every earlier declaration having run,
 * so new properties need a declaration before the return.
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

import fleet.frontend.layout.ActionOwnerEntity
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.TabEntity

object PatchTabEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // Supertypes are recorded from the base types down, with PatchTabEntity itself last.
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(ActionOwnerEntity::class)
    RTsuperclass(RetractableEntity::class)
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(LayoutEntity::class)
    RTsuperclass(TabEntity::class)
    RTsuperclass(PatchTabEntity::class)
    // A lookup yields null when the attribute is not known yet, and ?.let then skips the binding.
    // The five own attributes are looked up here before their declarations further down, so on a
    // first registration these bindings may do nothing.
    RTfindAttribute(PatchTabEntity::id)?.let {
      RTaddPropertyToAttribute(it, PatchTabEntity::id)
    }
    RTfindAttribute(PatchTabEntity::contents)?.let {
      RTaddPropertyToAttribute(it, PatchTabEntity::contents)
    }
    RTfindAttribute(PatchTabEntity::diffs)?.let {
      RTaddPropertyToAttribute(it, PatchTabEntity::diffs)
    }
    RTfindAttribute(PatchTabEntity::changes)?.let {
      RTaddPropertyToAttribute(it, PatchTabEntity::changes)
    }
    RTfindAttribute(PatchTabEntity::expandedMap)?.let {
      RTaddPropertyToAttribute(it, PatchTabEntity::expandedMap)
    }
    // Inherited attributes are found through the ancestor's property (TabEntity or LayoutEntity)
    // but bound to the PatchTabEntity override. Reads through either property then resolve to the
    // same attribute.
    RTfindAttribute(TabEntity::closingPolicy)?.let {
      RTaddPropertyToAttribute(it, PatchTabEntity::closingPolicy)
    }
    RTfindAttribute(TabEntity::displayName)?.let {
      RTaddPropertyToAttribute(it, PatchTabEntity::displayName)
    }
    RTfindAttribute(LayoutEntity::focusCounter)?.let {
      RTaddPropertyToAttribute(it, PatchTabEntity::focusCounter)
    }
    RTfindAttribute(TabEntity::headerFocused)?.let {
      RTaddPropertyToAttribute(it, PatchTabEntity::headerFocused)
    }
    RTfindAttribute(TabEntity::icon)?.let {
      RTaddPropertyToAttribute(it, PatchTabEntity::icon)
    }
    RTfindAttribute(TabEntity::isDragging)?.let {
      RTaddPropertyToAttribute(it, PatchTabEntity::isDragging)
    }
    RTfindAttribute(LayoutEntity::parent)?.let {
      RTaddPropertyToAttribute(it, PatchTabEntity::parent)
    }
    RTfindAttribute(LayoutEntity::useCounter)?.let {
      RTaddPropertyToAttribute(it, PatchTabEntity::useCounter)
    }
    // Each attribute is keyed by a "package.Type/property" string. The changes, contents, diffs
    // and id declarations share identical flags, with only pullable set to true.
    RTdeclareAttribute(
      PatchTabEntity::changes,
      "fleet.diff.frontend.PatchTabEntity/changes",
      RTSchemaConstructor(
        inheritable = false,
        component = false,
        target = false,
        indexed = false,
        backRef = false,
        synthetic = false,
        pullable = true,
        reverseWithoutForwardAttr = false,
      )
    )
    RTdeclareAttribute(
      PatchTabEntity::contents,
      "fleet.diff.frontend.PatchTabEntity/contents",
      RTSchemaConstructor(
        inheritable = false,
        component = false,
        target = false,
        indexed = false,
        backRef = false,
        synthetic = false,
        pullable = true,
        reverseWithoutForwardAttr = false,
      )
    )
    RTdeclareAttribute(
      PatchTabEntity::diffs,
      "fleet.diff.frontend.PatchTabEntity/diffs",
      RTSchemaConstructor(
        inheritable = false,
        component = false,
        target = false,
        indexed = false,
        backRef = false,
        synthetic = false,
        pullable = true,
        reverseWithoutForwardAttr = false,
      )
    )
    // expandedMap is the one declaration here with component and backRef set to true.
    RTdeclareAttribute(
      PatchTabEntity::expandedMap,
      "fleet.diff.frontend.PatchTabEntity/expandedMap",
      RTSchemaConstructor(
        inheritable = false,
        component = true,
        target = false,
        indexed = false,
        backRef = true,
        synthetic = false,
        pullable = true,
        reverseWithoutForwardAttr = false,
      )
    )
    RTdeclareAttribute(
      PatchTabEntity::id,
      "fleet.diff.frontend.PatchTabEntity/id",
      RTSchemaConstructor(
        inheritable = false,
        component = false,
        target = false,
        indexed = false,
        backRef = false,
        synthetic = false,
        pullable = true,
        reverseWithoutForwardAttr = false,
      )
    )
    // Every lookup is forced with !!, so any attribute still missing at this point throws instead
    // of yielding a partial schema. Each id is widened to Long and stored under a field named
    // after its property.
    return PatchTabEntityGeneratedSchema(
      focusCounterAttr = RTfindAttribute(LayoutEntity::focusCounter)!!.toLong(),
      parentAttr = RTfindAttribute(LayoutEntity::parent)!!.toLong(),
      useCounterAttr = RTfindAttribute(LayoutEntity::useCounter)!!.toLong(),
      closingPolicyAttr = RTfindAttribute(TabEntity::closingPolicy)!!.toLong(),
      displayNameAttr = RTfindAttribute(TabEntity::displayName)!!.toLong(),
      headerFocusedAttr = RTfindAttribute(TabEntity::headerFocused)!!.toLong(),
      iconAttr = RTfindAttribute(TabEntity::icon)!!.toLong(),
      isDraggingAttr = RTfindAttribute(TabEntity::isDragging)!!.toLong(),
      changesAttr = RTfindAttribute(PatchTabEntity::changes)!!.toLong(),
      contentsAttr = RTfindAttribute(PatchTabEntity::contents)!!.toLong(),
      diffsAttr = RTfindAttribute(PatchTabEntity::diffs)!!.toLong(),
      expandedMapAttr = RTfindAttribute(PatchTabEntity::expandedMap)!!.toLong(),
      idAttr = RTfindAttribute(PatchTabEntity::id)!!.toLong(),
    )
  }
}
