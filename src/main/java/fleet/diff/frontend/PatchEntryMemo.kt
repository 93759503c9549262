/*
 * Defers building a PatchEntry: each call runs the stored builder on the context, delta and
 * entity, and may return null.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.Entity
import noria.NoriaContext

internal class PatchEntryMemo(
  val patchEntryBuilder: Function3<NoriaContext, Delta, Entity, PatchEntry?>,
  val delta: Delta,
  val entity: Entity,
) : (NoriaContext) -> PatchEntry? {
  override fun invoke(context: NoriaContext): PatchEntry? {
    return patchEntryBuilder(context, delta, entity)
  }
}
