/*
 * Keeps one notification in step with each cross-file change info entity, and once that change is
 * finished, offers a button that opens a diff tab. A worker reacts to each such entity inside a
 * change transaction. It reuses the notification whose payload is that entity's id, or creates a
 * new one. The notification's lifetime is then tied to the entity.
 */
package fleet.diff.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookup

import fleet.common.undo.UndoService
import fleet.frontend.actions.windowEntity
import fleet.frontend.editor.undo.CrossFileNotificationInfoEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.notifications.NotificationButtonSecondary
import fleet.frontend.notifications.NotificationCategory
import fleet.frontend.notifications.NotificationCategoryId
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationIcon
import fleet.frontend.notifications.notificationCategory
import fleet.frontend.notifications.showNotification
import fleet.frontend.user.currentUser
import fleet.kernel.cascadeDelete
import fleet.kernel.change
import fleet.kernel.launchOnEachEntity
import fleet.kernel.saga
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker

import kotlinx.coroutines.flow.toList

/**
 * A single shared category whose id is both registered and used to look up existing notifications,
 * so both uses must stay the same.
 */
private val CrossFileChangeCategory = NotificationCategory(NotificationCategoryId("cross-file"),
                                                           "Cross-File Changes")

internal fun ContributionScope.crossFileNotificationWorker(pluginScope: PluginScope) {
  notificationCategory(CrossFileChangeCategory)
  worker("cross file notifications") {
    launchOnEachEntity<CrossFileNotificationInfoEntity> { context ->
      change {
        val notification = createOrUpdateCrossFileChangeNotification(pluginScope, context)
        // Deleting the info entity also deletes its notification, so a notification never outlives
        // the change it describes.
        cascadeDelete(notification, deleteWhenDeleted = context)
      }
    }
  }
}

/**
 * Only notifications in this category are scanned, then matched by payload. An existing match
 * keeps its caption and description, and only its button is refreshed.
 */
private fun ChangeScope.createOrUpdateCrossFileChangeNotification(pluginScope: PluginScope,
                                                                   context: CrossFileNotificationInfoEntity): NotificationEntity =
  lookup(NotificationEntity::category, CrossFileChangeCategory.id)
    .firstOrNull { notification ->
      notification.payload == context.eid
    }
    ?.apply {
      primaryAction = setNotificationButton(context, pluginScope)
    }
    ?: showNotification(category = CrossFileChangeCategory,
                        caption = context.caption,
                        icon = NotificationIcon.Info,
                        description = buildString {
                          append(context.message)
                          // The problems block appears only when there are problems; message "M"
                          // with problems ["a","b"] gives "M\nProblems:\na\nb".
                          if (context.problems.isNotEmpty()) {
                            append("\n")
                            append("Problems:")
                            context.problems.forEach { problem ->
                              append("\n")
                              append(problem)
                            }
                          }
                        },
                        primaryAction = setNotificationButton(context, pluginScope),
                        payload = context.eid)

private fun setNotificationButton(context: CrossFileNotificationInfoEntity, pluginScope: PluginScope): NotificationButtonSecondary? {
  // No button is returned while the change is unfinished.
  if (!context.finished) return null

  return NotificationButtonSecondary("Show Diff") { _ ->
    val fullCaption = context.fullCaption
    // Patch loading runs asynchronously in the plugin's scope rather than inside the click
    // handler.
    pluginScope.saga {
      val undoService = UndoService.service()!!
      // The patch flow is collected into a full list before the tab is opened.
      val patches = undoService.getGlobalPatch(author = currentUser().uid,
                                      globalUndoLogRef = context.globalUndoLogRef)
        .toList()

      showPatchTab(displayName = fullCaption,
                   showOpts = ShowOpts(windowEntity = actionContext.windowEntity),
                   patches = patches)
    }
  }
}
