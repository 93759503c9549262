// Stands in for fleet.kernel.rete: reactive queries over the entity store, re-evaluated after every committed change.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.entities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.yield
import kotlin.reflect.KClass

/** A set of matches, read from the current database state each time it is evaluated. */
class Query<T>(private val produce: () -> List<T>) {
  /** The current matches; a match whose evaluation fails (e.g. its entity is going away) is left out. */
  fun matches(): Set<T> = LinkedHashSet(produce())
}

private fun <T> attempt(f: () -> T): List<T> = try {
  listOf(f())
} catch (e: RuntimeException) {
  emptyList()
}

fun <E : Entity> each(klass: KClass<E>): Query<E> = Query { entities(klass) }

inline fun <reified E : Entity> each(): Query<E> = each(E::class)

fun <T, R> Query<T>.map(f: (T) -> R): Query<R> = Query { matches().flatMap { attempt { f(it) } } }

fun <T> query(f: () -> T): Query<T> = Query { attempt(f) }

/** Runs [body] once per new distinct match, and cancels it when the match goes. */
suspend fun <T> Query<T>.launchOnEach(body: suspend CoroutineScope.(T) -> Unit): Unit = supervisorScope {
  val jobs = LinkedHashMap<T, Job>()
  Db.version.collect {
    val current = matches()
    (jobs.keys - current).forEach { jobs.remove(it)!!.cancel() }
    for (m in current) if (m !in jobs) jobs[m] = launch { body(m) }
  }
}

/** Emits the current matches at once, then each new match after every change. */
fun <T> Query<T>.matchesFlow(): Flow<T> = flow {
  var seen = emptySet<T>()
  Db.version.collect {
    yield() // a launchOnEach whose match went with this change cancels us first
    val current = matches()
    for (m in current) if (m !in seen) emit(m)
    seen = current
  }
}

suspend fun <T> Flow<T>.collectMatches(body: suspend CoroutineScope.(T) -> Unit) = collect { coroutineScope { body(it) } }
