// Stand-in for the host's notifications: entities in the db; Host.click(notification) presses the primary button.
package fleet.frontend.notifications

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import fleet.frontend.Host
import fleet.kernel.plugins.ContributionScope
import noria.model.PerformScope

data class NotificationCategoryId(val id: String)

data class NotificationCategory(val id: NotificationCategoryId, val title: String)

fun ContributionScope.notificationCategory(category: NotificationCategory) {
  Host.notificationCategories += category
}

enum class NotificationIcon { Info }

class NotificationButtonSecondary(val text: String, val onClick: PerformScope.(NotificationEntity) -> Unit)

interface NotificationEntity : Entity {
  var category: NotificationCategoryId
  var caption: String
  var description: String
  var icon: NotificationIcon
  var primaryAction: NotificationButtonSecondary?
  var payload: Any?
}

fun ChangeScope.showNotification(
  category: NotificationCategory, caption: String, icon: NotificationIcon, description: String,
  primaryAction: NotificationButtonSecondary?, payload: Any?,
): NotificationEntity = new(NotificationEntity::class) {
  this.category = category.id
  this.caption = caption
  this.icon = icon
  this.description = description
  this.primaryAction = primaryAction
  this.payload = payload
}
