// Stand-in for the host's fleet.api file addresses: a file on the local disk, "/"-separated.
package fleet.api

import java.nio.file.Path
import kotlinx.serialization.Serializable

@Serializable
data class Root(val name: String) {
  override fun toString() = name
}

@Serializable
data class FsPath(val root: Root?, val components: List<String>) {
  val name: String get() = components.lastOrNull() ?: ""
}

@Serializable
data class FileAddress(val path: FsPath) {
  override fun toString() = "${path.root ?: ""}${path.components.joinToString("/")}"
}

fun fileAddress(p: Path): FileAddress {
  val a = p.toAbsolutePath().normalize()
  return FileAddress(FsPath(a.root?.let { Root(it.toString()) }, a.map { it.toString() }))
}

fun FileAddress.toPath(): Path = Path.of(toString())

val FileAddress.name: String get() = path.name

val FileAddress.parent: FileAddress?
  get() = if (path.components.isEmpty()) null else FileAddress(path.copy(components = path.components.dropLast(1)))

fun FileAddress.parent(): FileAddress? = parent

fun FileAddress.resolveChild(name: String): FileAddress = FileAddress(path.copy(components = path.components + name))

/** Components of [this] below [base], or null when it is not under [base]. */
fun FileAddress.relativePath(base: FileAddress): List<String>? =
  if (path.root == base.path.root && path.components.take(base.path.components.size) == base.path.components)
    path.components.drop(base.path.components.size)
  else null

@JvmName("relativePathOf")
fun relativePath(file: FileAddress, base: FileAddress): List<String>? = file.relativePath(base)
