/*
 * Registers the entity's schema by naming its supertypes and linking each interface property to an
 * attribute that already exists. It then declares the seven attributes under fully qualified
 * string names. Finally it looks each attribute up again and packs the ids into the schema object
 * that serves as the factory for new entity instances. The steps must run in this order, since the
 * final lookups assume the declarations have already happened.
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

object DiffModalEntityGeneratedRegistrar : SchemaRegistrar {

  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, RetractableEntity::class)
    RTsuperclass(this, DiffModalEntity::class)
    // Only attributes that already exist at this point get the property attached; when a lookup
    // yields null, the attachment is skipped and the attribute is left to the declaration below.
    val editorAttr = RTfindAttribute(this, DiffModalEntity::editor)
    if (editorAttr != null) RTaddPropertyToAttribute(this, editorAttr, DiffModalEntity::editor)
    val markupAttr = RTfindAttribute(this, DiffModalEntity::markup)
    if (markupAttr != null) RTaddPropertyToAttribute(this, markupAttr, DiffModalEntity::markup)
    val closeableAttr = RTfindAttribute(this, DiffModalEntity::closeable)
    if (closeableAttr != null) RTaddPropertyToAttribute(this, closeableAttr, DiffModalEntity::closeable)
    val revertibleAttr = RTfindAttribute(this, DiffModalEntity::revertible)
    if (revertibleAttr != null) RTaddPropertyToAttribute(this, revertibleAttr, DiffModalEntity::revertible)
    val intervalIdAttr = RTfindAttribute(this, DiffModalEntity::intervalId)
    if (intervalIdAttr != null) RTaddPropertyToAttribute(this, intervalIdAttr, DiffModalEntity::intervalId)
    val interlineIdToCleanupAttr = RTfindAttribute(this, DiffModalEntity::interlineIdToCleanup)
    if (interlineIdToCleanupAttr != null) RTaddPropertyToAttribute(this, interlineIdToCleanupAttr, DiffModalEntity::interlineIdToCleanup)
    val diffAttr = RTfindAttribute(this, DiffModalEntity::diff)
    if (diffAttr != null) RTaddPropertyToAttribute(this, diffAttr, DiffModalEntity::diff)
    // Across the eight flags, editor and diff, the two properties marked CascadeDeleteBy in the
    // interface, are the only declarations whose sixth flag is set. The seventh flag is set for
    // exactly the four properties with non-null types.
    RTdeclareAttribute(this, DiffModalEntity::closeable, "fleet.diff.frontend.DiffModalEntity/closeable",
      RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, DiffModalEntity::diff, "fleet.diff.frontend.DiffModalEntity/diff",
      RTSchemaConstructor(false, true, false, false, false, true, false, false))
    RTdeclareAttribute(this, DiffModalEntity::editor, "fleet.diff.frontend.DiffModalEntity/editor",
      RTSchemaConstructor(false, true, false, false, false, true, true, false))
    RTdeclareAttribute(this, DiffModalEntity::interlineIdToCleanup, "fleet.diff.frontend.DiffModalEntity/interlineIdToCleanup",
      RTSchemaConstructor(false, false, false, false, false, false, false, false))
    RTdeclareAttribute(this, DiffModalEntity::intervalId, "fleet.diff.frontend.DiffModalEntity/intervalId",
      RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, DiffModalEntity::markup, "fleet.diff.frontend.DiffModalEntity/markup",
      RTSchemaConstructor(false, true, false, false, false, false, false, false))
    RTdeclareAttribute(this, DiffModalEntity::revertible, "fleet.diff.frontend.DiffModalEntity/revertible",
      RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // The arguments go in alphabetical order of property name to match the positional parameters
    // of the schema class. Since all of them are Long, a swap would still compile but would route
    // reads and writes to the wrong attribute. Each !! throws if a declaration above did not take
    // effect.
    return DiffModalEntityGeneratedSchema(
      RTfindAttribute(this, DiffModalEntity::closeable)!!.toLong(),
      RTfindAttribute(this, DiffModalEntity::diff)!!.toLong(),
      RTfindAttribute(this, DiffModalEntity::editor)!!.toLong(),
      RTfindAttribute(this, DiffModalEntity::interlineIdToCleanup)!!.toLong(),
      RTfindAttribute(this, DiffModalEntity::intervalId)!!.toLong(),
      RTfindAttribute(this, DiffModalEntity::markup)!!.toLong(),
      RTfindAttribute(this, DiffModalEntity::revertible)!!.toLong()
    )
  }
}
