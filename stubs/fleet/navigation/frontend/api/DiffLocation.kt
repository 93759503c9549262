// Stand-in for the host's serializable diff-tab location types.
package fleet.navigation.frontend.api

import fleet.api.FileAddress
import fleet.navigation.common.api.ViewTypeId
import fleet.util.UID
import kotlinx.serialization.Serializable

val diffTabTypeId = ViewTypeId("diff")

@Serializable
data class DiffLocation(val name: String, val left: DiffSideLocation, val right: DiffSideLocation)

@Serializable
sealed class DiffSideLocation {
  abstract val title: DiffSideLocationTitle

  @Serializable
  data class Text(
    override val title: DiffSideLocationTitle, val value: String, val writable: Boolean = true,
    val language: String? = null, val mediaType: String? = null,
  ) : DiffSideLocation()

  @Serializable
  data class Editor(override val title: DiffSideLocationTitle, val documentId: UID) : DiffSideLocation()

  @Serializable
  data class File(override val title: DiffSideLocationTitle, val address: FileAddress) : DiffSideLocation() {
    constructor(address: FileAddress) : this(DiffSideLocationTitle.File(address), address)
  }
}

@Serializable
sealed class DiffSideLocationTitle {
  @Serializable
  data class Text(val value: String) : DiffSideLocationTitle()

  @Serializable
  data class File(val address: FileAddress) : DiffSideLocationTitle()

  @Serializable
  data class Selection(val source: FileAddress) : DiffSideLocationTitle()
}
