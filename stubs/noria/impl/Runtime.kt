// Stands in for the host's noria compiler-plug-in runtime: scopes and closures are pass-through here.
package noria.impl

import noria.NoriaContext

object Runtime {
  fun enterScope(cx: NoriaContext, key: Int) {}
  fun exitScope(cx: NoriaContext) {}
  fun <T> closure(keys: Array<Any?>, block: T): T = block
  @JvmName("closureVararg")
  fun <T> closure(vararg keys: Any?, block: T): T = block
}
