// Stand-in for the host's documents (fleet.common.document): plain entity interfaces over the in-memory db.
package fleet.common.document

import andel.editor.DocumentComponent
import andel.editor.DocumentComponentKey
import andel.text.LineEnding
import andel.text.Text
import com.jetbrains.rhizomedb.CascadeDelete
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.api.toPath
import fleet.util.UID

interface DocumentEntity : LegacyEntity {
  var text: Text
  var writable: Boolean
  var uid: UID
}

interface EditorEntity : LegacyEntity {
  @CascadeDeleteBy
  var document: DocumentEntity
  var carets: List<andel.editor.CaretPosition>
}

interface DocumentComponentEntity<T : DocumentComponent> : LegacyEntity {
  @CascadeDeleteBy
  var document: DocumentEntity

  fun asComponent(changeScope: ChangeScope): T

  val key: DocumentComponentKey<T> get() = EntityComponentKey(eid)
}

data class EntityComponentKey<T : DocumentComponent>(val eid: Int) : DocumentComponentKey<T>

/** The file a document was read from. */
interface DocumentFileEntity : Entity {
  @CascadeDeleteBy
  var document: DocumentEntity
  var fileAddress: FileAddress
  var savedLineSeparator: LineEnding?
}

/** A named in-memory document; its document goes with it. */
interface ScratchEntity : Entity {
  @CascadeDelete
  var document: DocumentEntity
  var name: String
  var mediaType: String?
  var language: String?
}

val DocumentEntity.documentFileEntity: DocumentFileEntity? get() = lookupOne(DocumentFileEntity::document, this)
val DocumentEntity.scratch: ScratchEntity? get() = lookupOne(ScratchEntity::document, this)
val DocumentEntity.mediaType: String? get() = scratch?.mediaType
val DocumentEntity.languageId: String? get() = scratch?.language
fun DocumentEntity.isScratch(): Boolean = scratch != null

private fun ChangeScope.createDocument(text: String, writable: Boolean): DocumentEntity = new(DocumentEntity::class) {
  this.text = Text.makeText(text)
  this.writable = writable
  uid = UID.random()
}

fun ChangeScope.createScratch(text: String, name: String, writable: Boolean, mediaType: String?, language: String? = null): ScratchEntity {
  val doc = createDocument(text, writable)
  return new(ScratchEntity::class) {
    document = doc
    this.name = name
    this.mediaType = mediaType
    this.language = language
  }
}

/** The document of a workspace file: the open one, else read from disk; null when it cannot be read. */
fun ChangeScope.workingCopy(address: FileAddress): DocumentEntity? {
  lookupOne(DocumentFileEntity::fileAddress, address)?.let { return it.document }
  val raw = runCatching { address.toPath().toFile().readText() }.getOrNull() ?: return null
  val doc = createDocument(raw.replace("\r\n", "\n").replace('\r', '\n'), true)
  new(DocumentFileEntity::class) {
    document = doc
    fileAddress = address
    savedLineSeparator = guessOriginalLineEnding(raw)
  }
  return doc
}

/** The host runs shared and local changes in one store, so the body runs here. */
fun ChangeScope.maybeShared(entity: Entity, body: ChangeScope.() -> Unit) = body()

fun guessOriginalLineEnding(text: String): LineEnding = when {
  "\r\n" in text -> LineEnding.CRLF
  '\r' in text -> LineEnding.CR
  else -> LineEnding.LF
}
