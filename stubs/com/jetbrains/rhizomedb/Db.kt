// Stands in for the rhizomedb engine: an in-memory store (eid -> attribute -> value), its schema, one writer at a time,
// cascading deletes, and a java.lang.reflect.Proxy for entity interfaces that have no generated registrar.
package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentHashMapOf
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.mutate
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty
import kotlin.reflect.full.companionObjectInstance
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.superclasses
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.jvm.javaSetter

class Attribute(val id: Long, val name: String) {
  var ref = false
  var cascadeDelete = false
  var cascadeDeleteBy = false
  var required = false
}

class Record(val entity: Entity, val values: PersistentMap<Long, Any?>)

/** One state of the database; reads outside a change see the last committed one. */
class Snapshot(val entities: PersistentMap<Int, Record>)

object Db {
  private val lock = ReentrantLock()
  @Volatile private var committed = Snapshot(persistentMapOf())
  private val current = ThreadLocal<Change?>()
  private var nextEid = 1
  private val versionFlow = MutableStateFlow(0L)
  /** Bumped by every committed change. */
  val version: StateFlow<Long> get() = versionFlow

  private val attrs = ConcurrentHashMap<Long, Attribute>()
  private val byName = ConcurrentHashMap<String, Attribute>()
  private val props = ConcurrentHashMap<KProperty<*>, Long>()
  private val types = HashMap<KClass<*>, EntityFactory?>()
  private val registering = HashSet<KClass<*>>()
  private val accessors = ConcurrentHashMap<KClass<*>, Map<String, Pair<Attribute, Boolean>>>()
  private val deleteHooks = ConcurrentHashMap<Int, MutableList<() -> Unit>>()
  private val cascadeAttr = declare("rhizomedb/deleteWhenDeleted").apply { cascadeDeleteBy = true }

  fun snapshot(): Snapshot = current.get()?.let { Snapshot(it.state) } ?: committed
  fun currentChange(): ChangeScope? = current.get()

  fun read(eid: Int, attr: Long): Any? = (current.get()?.state ?: committed.entities)[eid]?.values?.get(attr)

  fun write(eid: Int, attr: Long, value: Any?) {
    val c = current.get() ?: error("write outside a change")
    val r = c.state[eid] ?: return
    c.state = c.state.put(eid, Record(r.entity, if (value == null) r.values.remove(attr) else r.values.put(attr, value)))
  }

  fun <T> change(body: ChangeScope.() -> T): T {
    current.get()?.let { return it.body() }
    return lock.withLock {
      val c = Change(committed.entities)
      current.set(c)
      val result = try {
        c.body().also { committed = Snapshot(c.state) }
      } finally {
        current.set(null)
      }
      versionFlow.value += 1
      result
    }
  }

  /** Runs [hook] when the entity is deleted (inside the deleting change); returns a function that unregisters it. */
  fun onDelete(entity: Entity, hook: () -> Unit): () -> Unit {
    val list = deleteHooks.computeIfAbsent(entity.eid) { java.util.Collections.synchronizedList(ArrayList()) }
    list.add(hook)
    return { list.remove(hook) }
  }

  fun addCascade(entity: Entity, deleteWhenDeleted: Entity) {
    @Suppress("UNCHECKED_CAST")
    val set = read(entity.eid, cascadeAttr.id) as PersistentSet<Entity>? ?: persistentSetOf()
    write(entity.eid, cascadeAttr.id, set.add(deleteWhenDeleted))
  }

  // ---- schema ----

  @Synchronized
  fun declare(name: String): Attribute = byName.getOrPut(name) { Attribute(byName.size + 1L, name).also { attrs[it.id] = it } }

  fun attribute(id: Long): Attribute = attrs.getValue(id)

  fun bind(property: KProperty<*>, attr: Long) {
    props[property] = attr
  }

  /** The attribute a property reference names, also through a subtype (`Sub::inheritedProp`); null before it is declared. */
  fun findAttribute(property: KProperty<*>): Attribute? {
    props[property]?.let { return attrs[it] }
    val owner = (property as? kotlin.jvm.internal.CallableReference)?.owner as? KClass<*> ?: return null
    registerType(owner)
    return findAttribute(owner, property.name)
  }

  fun attributeOf(property: KProperty<*>): Attribute = findAttribute(property) ?: error("no attribute for $property")

  private fun findAttribute(k: KClass<*>, name: String): Attribute? =
    byName["${k.qualifiedName}/$name"] ?: k.superclasses.firstNotNullOfOrNull { findAttribute(it, name) }

  /** Declares a type's attributes: by its generated registrar when there is one, else from its abstract properties. */
  @Synchronized
  fun registerType(k: KClass<*>): EntityFactory? {
    if (k in types) return types[k]
    if (k in registering || !k.isSubclassOf(Entity::class) || k == Entity::class) return null
    registering += k
    try {
      k.superclasses.forEach { registerType(it) }
      val registrar = try {
        Class.forName(k.java.name + "GeneratedRegistrar", true, k.java.classLoader).kotlin.objectInstance as? SchemaRegistrar
      } catch (_: ClassNotFoundException) {
        null
      }
      val factory = if (registrar != null) with(registrar) { SchemaBuilder(k).registerSchema() } else {
        declareProperties(k)
        null
      }
      types[k] = factory
      return factory
    } finally {
      registering -= k
    }
  }

  private fun declareProperties(k: KClass<*>) {
    if (!k.java.isInterface) return
    for (p in k.declaredMemberProperties) {
      if (!p.isAbstract || k.superclasses.any { s -> s.memberProperties.any { it.name == p.name } }) continue
      declare("${k.qualifiedName}/${p.name}").apply {
        ref = (p.returnType.classifier as? KClass<*>)?.isSubclassOf(Entity::class) == true
        cascadeDelete = cascadeDelete || p.findAnnotation<CascadeDelete>() != null
        cascadeDeleteBy = cascadeDeleteBy || p.findAnnotation<CascadeDeleteBy>() != null
        required = !p.returnType.isMarkedNullable
      }
    }
  }

  @Suppress("UNCHECKED_CAST")
  internal fun <E : Entity> instantiate(k: KClass<E>, eid: Int): E {
    (k.companionObjectInstance as? EntityType<*>)?.let { return it.factory(eid) as E }
    registerType(k)?.let { return it.create(eid, false) as E }
    require(k.java.isInterface) { "cannot create $k" }
    return Proxy.newProxyInstance(k.java.classLoader, arrayOf(k.java), EntityProxy(k, eid)) as E
  }

  private fun accessorsOf(k: KClass<*>): Map<String, Pair<Attribute, Boolean>> = accessors.getOrPut(k) {
    buildMap {
      for (p in k.memberProperties) {
        if (!p.isAbstract || p.name == "eid") continue
        val attr = findAttribute(k, p.name) ?: declare("${k.qualifiedName}/${p.name}")
        p.javaGetter?.let { put(it.name, attr to false) }
        (p as? KMutableProperty1<*, *>)?.javaSetter?.let { put(it.name, attr to true) }
      }
    }
  }

  private class EntityProxy(val k: KClass<*>, val eid: Int) : InvocationHandler {
    override fun invoke(proxy: Any, m: java.lang.reflect.Method, args: Array<out Any?>?): Any? {
      val n = args?.size ?: 0
      when {
        m.name == "getEid" && n == 0 -> return eid
        m.name == "equals" && n == 1 -> return proxy === args!![0]
        m.name == "hashCode" && n == 0 -> return eid
        m.name == "toString" && n == 0 -> return "${k.simpleName}#$eid"
        m.isDefault -> return InvocationHandler.invokeDefault(proxy, m, *(args ?: emptyArray()))
      }
      val (attr, setter) = accessorsOf(k)[m.name] ?: throw UnsupportedOperationException("${k.simpleName}.${m.name}")
      if (setter) write(eid, attr.id, args!![0]) else return read(eid, attr.id)
      return null
    }
  }

  // ---- queries ----

  @Suppress("UNCHECKED_CAST")
  fun <E : Entity, V> lookup(db: Snapshot, property: KProperty<V>, value: V, klass: KClass<E>?): Set<E> {
    val attr = attributeOf(property).id
    return db.entities.values.filter { it.values[attr] == value && (klass == null || klass.isInstance(it.entity)) }
      .mapTo(LinkedHashSet()) { it.entity as E }
  }

  fun <E : Entity> findByValue(klass: KClass<E>, value: Any): E? = entities(klass).firstOrNull { e ->
    snapshot().entities[e.eid]?.values?.containsValue(value) == true
  }

  internal class Change(var state: PersistentMap<Int, Record>) : ChangeScope {
    override fun <E : Entity> new(klass: KClass<E>, init: E.() -> Unit): E {
      val eid = synchronized(Db) { nextEid++ }
      val e = instantiate(klass, eid)
      state = state.put(eid, Record(e, persistentHashMapOf()))
      e.init()
      return e
    }

    override fun delete(entity: Entity) {
      if (entity.eid !in state) return
      val gone = LinkedHashSet<Int>()
      val queue = ArrayDeque(listOf(entity.eid))
      while (queue.isNotEmpty()) {
        val eid = queue.removeFirst()
        if (!gone.add(eid)) continue
        state[eid]?.values?.forEach { (a, v) -> if (attribute(a).cascadeDelete) refs(v).forEach { queue += it.eid } }
        for (r in state.values) {
          if (r.entity.eid !in gone && r.values.any { (a, v) -> attribute(a).cascadeDeleteBy && refs(v).any { it.eid == eid } }) {
            queue += r.entity.eid
          }
        }
      }
      val callbacks = gone.mapNotNull { (state[it]?.entity as? RetractableEntity)?.onRetract() }
      state = state.mutate { m ->
        gone.forEach { m.remove(it) }
        for ((eid, r) in m.entries.toList()) {
          val stale = r.values.filter { (_, v) -> v is Entity && v.eid in gone }.keys
          if (stale.isNotEmpty()) m[eid] = Record(r.entity, r.values.mutate { vs -> stale.forEach { vs.remove(it) } })
        }
      }
      callbacks.forEach { it.run() }
      gone.forEach { eid -> deleteHooks.remove(eid)?.toList()?.forEach { it() } }
    }

    private fun refs(v: Any?): List<Entity> = when (v) {
      is Entity -> listOf(v)
      is Collection<*> -> v.filterIsInstance<Entity>()
      else -> emptyList()
    }
  }
}
