/*
 * Holds which files of a change list are expanded, plus a file to scroll to once, in a
 * serializable form. Because PersistentMap has no built-in serializer, ExpandedKeysSerializer
 * encodes the keys as an ordinary FileAddress-to-Boolean map.
 */
package fleet.diff.frontend

import fleet.api.FileAddress

import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Which files of a change list are expanded, and the file to scroll to once.
 */
@Serializable
data class ExpandedMapState(
  @Serializable(with = ExpandedKeysSerializer::class) val keys: PersistentMap<FileAddress, Boolean>,
  val scrollTo: FileAddress?,
)

internal object ExpandedKeysSerializer : KSerializer<PersistentMap<FileAddress, Boolean>> {
  private val map = MapSerializer(FileAddress.serializer(), Boolean.serializer())
  /**
   * Sharing the plain map's descriptor makes the encoded form exactly that of an ordinary map.
   */
  override val descriptor = map.descriptor
  override fun serialize(encoder: Encoder, value: PersistentMap<FileAddress, Boolean>) = map.serialize(encoder, value)
  /**
   * Decoding yields a plain map, which toPersistentMap turns into the type the field declares.
   */
  override fun deserialize(decoder: Decoder): PersistentMap<FileAddress, Boolean> = map.deserialize(decoder).toPersistentMap()
}
