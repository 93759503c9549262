// Stands in for the rhizomedb entity API (entities, change scope, lookups), working over the in-memory store in Db.kt.
package com.jetbrains.rhizomedb

import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

interface Entity {
  val eid: Int
}

interface LegacyEntity : Entity

interface RetractableEntity : Entity {
  fun onRetract(): Callback? = null

  fun interface Callback {
    fun run()
  }
}

/** The referenced entity is deleted together with this one. */
@Target(AnnotationTarget.PROPERTY)
annotation class CascadeDelete

/** This entity is deleted when the referenced one is. */
@Target(AnnotationTarget.PROPERTY)
annotation class CascadeDeleteBy

interface ChangeScope {
  fun <E : Entity> new(klass: KClass<E>, init: E.() -> Unit): E
  fun delete(entity: Entity)
  @Suppress("INAPPLICABLE_JVM_NAME")
  @JvmName("deleteEntity")
  fun Entity.delete() = delete(this)
  fun <E : Entity, T> set(entity: E, attribute: EntityAttribute<T>, value: T) = Db.write(entity.eid, attribute.id, value)
  fun <E : Entity, T> set(entity: E, property: KProperty1<E, T>, value: T) = Db.write(entity.eid, Db.attributeOf(property).id, value)
}

class EntityAttribute<T>(val id: Long) {
  @Suppress("UNCHECKED_CAST")
  operator fun getValue(thisRef: Entity, property: KProperty<*>): T = Db.read(thisRef.eid, id) as T
}

abstract class EntityType<E : Entity>(val klass: KClass<E>, val factory: (Int) -> E) {
  /**
   * The serializer argument is ignored in this stub and only the name is used to declare the
   * attribute, whereas rhizomedb uses the serializer to encode the attribute's values.
   */
  fun <T : Any> requiredValue(name: String, serializer: kotlinx.serialization.KSerializer<T>): EntityAttribute<T> =
    EntityAttribute(Db.declare("${klass.qualifiedName}/$name").id)
}

class DbContext<out Q>(val impl: Q) {
  companion object {
    val threadBound: DbContext<Snapshot> get() = DbContext(Db.snapshot())
  }
}

fun Entity.exists(): Boolean = Db.snapshot().entities.containsKey(eid)

fun <E : Entity> E.takeIfExists(): E? = takeIf { it.exists() }

/** All live entities of a type, in creation order. */
@Suppress("UNCHECKED_CAST")
fun <E : Any> entities(klass: KClass<E>): List<E> = Db.snapshot().entities.values.map { it.entity }.filter { klass.isInstance(it) } as List<E>

fun <E : Entity, V> lookup(property: KProperty1<E, V>, value: V): Set<E> = Db.lookup(Db.snapshot(), property, value, null)

fun <E : Entity, V> lookupOne(property: KProperty1<E, V>, value: V): E? = lookup(property, value).firstOrNull()

inline fun <reified E : Entity, V> ChangeScope.changeOrCreate(property: KProperty1<E, V>, value: V, block: E.() -> Unit): E =
  (lookupOne(property, value) ?: new(E::class) { set(this, property, value) }).apply(block)
