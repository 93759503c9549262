// Stands in for fleet.kernel.plugins: a plug-in's coroutine scope, its registration receiver, workers and dispose hooks.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import fleet.kernel.Kernel
import fleet.kernel.change
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class PluginScope(val name: String) : CoroutineScope {
  override val coroutineContext: CoroutineContext =
    Kernel.scope.coroutineContext + SupervisorJob(Kernel.scope.coroutineContext.job) + CoroutineName(name)

  /** Queues a change on the dispatcher and returns at once. */
  fun changeAsync(body: ChangeScope.() -> Unit) {
    launch { change(body) }
  }
}

/** The receiver of a plug-in's registrations; the host's registration functions extend it. */
class ContributionScope(val pluginScope: PluginScope) {
  val registrations: MutableList<Any> = mutableListOf()
}

/** Starts at once, i.e. when the plug-in loads, and lives as long as the plug-in. */
fun ContributionScope.worker(name: String, body: suspend CoroutineScope.() -> Unit): Job =
  pluginScope.launch(CoroutineName(name)) { body() }

/** Runs [action] in the change that deletes this entity. */
fun Entity.onDispose(scope: PluginScope, action: () -> Unit) {
  Db.onDelete(this, action)
}
