// Stands in for rhizomedb's generated-schema runtime (RT* functions called by the *GeneratedRegistrar/Impl files).
@file:Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")

package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Snapshot
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

interface EntityFactory {
  fun create(eid: Int, initialized: Boolean): Entity
}

class SchemaBuilder(val klass: KClass<*>)

interface SchemaRegistrar {
  fun SchemaBuilder.registerSchema(): EntityFactory
}

abstract class BaseEntity(override val eid: Int, val klass: KClass<out Entity>, initialized: Boolean) : Entity {
  override fun equals(other: Any?): Boolean = other is Entity && other.eid == eid
  override fun hashCode(): Int = eid
  override fun toString(): String = "${klass.simpleName}#$eid"
}

/**
 * Schema flags. By position (unique, indexed, …): 2 entity reference, 5 @CascadeDelete, 6 @CascadeDeleteBy, 7 required.
 * The generated files also name them in two other ways; each such name counts for its position, except `cascadeDeleteBy`,
 * which every caller sets equal to its sixth flag.
 */
class RTSchemaConstructor(
  unique: Boolean = false,
  indexed: Boolean = false,
  persistent: Boolean = false,
  isSymbolic: Boolean = false,
  isNullable: Boolean = false,
  isUnlimited: Boolean = false,
  isSynchronized: Boolean = false,
  isTransient: Boolean = false,
  anonymousEntity: Boolean = false,
  cascadeDeleteBy: Boolean = false,
  autoIncrement: Boolean = false,
  interned: Boolean = false,
  envAccessible: Boolean = false,
  requiredAttr: Boolean = false,
  routingKey: Boolean = false,
  inheritable: Boolean = false,
  component: Boolean = false,
  target: Boolean = false,
  backRef: Boolean = false,
  synthetic: Boolean = false,
  pullable: Boolean = false,
  reverseWithoutForwardAttr: Boolean = false,
) {
  val ref = indexed || component
  val cascadeDelete = isNullable || envAccessible || backRef
  val cascadeDeleteBy = isUnlimited || cascadeDeleteBy || synthetic
  val required = isSynchronized || requiredAttr || pullable
}

fun RTsuperclass(builder: SchemaBuilder, klass: KClass<*>) {
  Db.registerType(klass)
}

@JvmName("RTsuperclassExt")
fun SchemaBuilder.RTsuperclass(klass: KClass<*>) = RTsuperclass(this, klass)

fun RTfindAttribute(builder: SchemaBuilder, property: KProperty1<*, *>): Long? = Db.findAttribute(property)?.id

@JvmName("RTfindAttributeExt")
fun SchemaBuilder.RTfindAttribute(property: KProperty1<*, *>): Long? = RTfindAttribute(this, property)

fun RTaddPropertyToAttribute(builder: SchemaBuilder, attr: Long, property: KProperty1<*, *>) = Db.bind(property, attr)

@JvmName("RTaddPropertyToAttributeExt")
fun SchemaBuilder.RTaddPropertyToAttribute(attr: Long, property: KProperty1<*, *>) = RTaddPropertyToAttribute(this, attr, property)

fun <E : Entity, V> RTdeclareAttribute(builder: SchemaBuilder, property: KProperty1<E, V>, name: String, constructor: RTSchemaConstructor) {
  val a = Db.declare(name)
  a.ref = constructor.ref
  a.cascadeDelete = constructor.cascadeDelete
  a.cascadeDeleteBy = constructor.cascadeDeleteBy
  a.required = constructor.required
  Db.bind(property, a.id)
}

@JvmName("RTdeclareAttributeExt")
fun <E : Entity, V> SchemaBuilder.RTdeclareAttribute(property: KProperty1<E, V>, name: String, constructor: RTSchemaConstructor) =
  RTdeclareAttribute(this, property, name, constructor)

/** Generic form: the result type comes from the expected type or explicit type arguments (`RTget<DiffMarkup, X>(this, a)`). */
fun <E : Entity, V> RTget(entity: E, attr: Long): V = Db.read(entity.eid, attr) as V

/** Picked by the calls with a cast (`RTget(this, a) as T`), which give no type to infer a result from. */
@JvmName("RTgetAny")
fun RTget(entity: Entity, attr: Long): Any? = Db.read(entity.eid, attr)

/** Always called with a cast (`RTget(attr) as T`), which gives no type to infer a result type from. */
@JvmName("RTgetExt")
fun Entity.RTget(attr: Long): Any? = Db.read(eid, attr)

fun <E : Entity, V> RTset(entity: E, attr: Long, value: V) = Db.write(entity.eid, attr, value)

@JvmName("RTsetExt")
fun <E : Entity, V> E.RTset(attr: Long, value: V) = RTset(this, attr, value)

fun <E : Entity, V> lookupImpl(db: Snapshot, property: KProperty1<E, V>, value: V, klass: KClass<E>): Iterable<E> =
  Db.lookup(db, property, value, klass)
