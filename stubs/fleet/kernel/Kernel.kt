// Stands in for fleet.kernel: the single-threaded dispatcher, transactions (change), sagas and entity-bound coroutines.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.exists
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.map
import fleet.util.UID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.concurrent.LinkedBlockingQueue
import kotlin.coroutines.CoroutineContext

/** One thread runs every plug-in coroutine, worker, saga and changeAsync, so a run is deterministic. */
object Kernel {
  private val queue = LinkedBlockingQueue<Runnable>()
  private val lock = Object()
  private var pending = 0
  private val thread = Thread({
    while (true) {
      val task = queue.take()
      try {
        task.run()
      } catch (t: Throwable) {
        t.printStackTrace()
      } finally {
        synchronized(lock) { if (--pending == 0) lock.notifyAll() }
      }
    }
  }, "kernel").apply { isDaemon = true; start() }

  val dispatcher: CoroutineDispatcher = object : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
      synchronized(lock) { pending++ }
      queue.put(block)
    }
  }

  val scope = CoroutineScope(SupervisorJob() + dispatcher + CoroutineExceptionHandler { _, t -> t.printStackTrace() })

  val version: StateFlow<Long> get() = Db.version

  /** Blocks until nothing is queued or running on the dispatcher (suspended coroutines don't count). */
  fun awaitIdle() {
    check(Thread.currentThread() !== thread) { "awaitIdle on the kernel thread" }
    synchronized(lock) { while (pending > 0) lock.wait() }
  }

  /** Runs [block] on the dispatcher, waits for its result, then until idle. */
  fun <T> run(block: suspend CoroutineScope.() -> T): T {
    check(Thread.currentThread() !== thread) { "Kernel.run on the kernel thread" }
    val deferred = scope.async { block() }
    val result = runBlocking { deferred.await() }
    awaitIdle()
    return result
  }
}

suspend fun <T> change(body: ChangeScope.() -> T): T = Db.change(body)

fun <T> changeBlocking(body: ChangeScope.() -> T): T = Db.change(body)

/** A coroutine tied to the entities' lifetime: cancelled when one of them is deleted. */
fun CoroutineScope.saga(vararg entities: Entity, body: suspend CoroutineScope.() -> Unit): Job =
  launch(Kernel.dispatcher) { withEntities(*entities) { body() } }

suspend fun <T> withEntities(vararg entities: Entity, body: suspend CoroutineScope.() -> T): T = coroutineScope {
  val job = coroutineContext.job
  val unregister = entities.map { Db.onDelete(it) { job.cancel() } }
  try {
    if (!entities.all { it.exists() }) throw CancellationException("entity deleted")
    body()
  } finally {
    unregister.forEach { it() }
  }
}

/** [entity] is deleted when [deleteWhenDeleted] is. */
fun ChangeScope.cascadeDelete(entity: Entity, deleteWhenDeleted: Entity) = Db.addCascade(entity, deleteWhenDeleted)

inline fun <reified E : Entity> UID.byUidOrNull(): E? = Db.findByValue(E::class, this)

/** Runs [body] for each entity of type E, and again (the old run cancelled) whenever that entity's attributes change. */
inline fun <reified E : Entity> CoroutineScope.launchOnEachEntity(noinline body: suspend CoroutineScope.(E) -> Unit): Job =
  launch { each(E::class).map { it to Db.snapshot().entities[it.eid]?.values }.launchOnEach { (e, _) -> body(e) } }
