// Stand-in for the host's view locations: a view type id and a location of that type.
package fleet.navigation.common.api

import kotlinx.serialization.Serializable

@Serializable
data class ViewTypeId(val id: String)

data class ViewLocation<T>(val viewTypeId: ViewTypeId, val location: T)
