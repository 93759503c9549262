// Stand-in for the host editor program: keeps what plug-ins register on ContributionScope, opens view locations and
// renders them into the UI stand-in's text screen, answers open-file dialogs and undo patches queued by a run or test.
package fleet.frontend

import andel.lines.GutterWidget
import andel.lines.Interline
import andel.lines.Postline
import androidx.compose.runtime.CompositionLocal
import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.api.fileAddress
import fleet.api.workspace.document.UndoApi
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.gallery.UiGallery
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.WindowEntity
import fleet.frontend.filetree.extension.internal.FilesTreeMenuExtender
import fleet.frontend.layout.TabEntity
import fleet.frontend.navigation.NavigationActionId
import fleet.frontend.navigation.NavigationDataKeys
import fleet.frontend.navigation.NavigationParameters
import fleet.frontend.navigation.View
import fleet.frontend.navigation.ViewTypeBuilder
import fleet.frontend.notifications.NotificationCategory
import fleet.frontend.notifications.NotificationEntity
import fleet.kernel.changeBlocking
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.navigation.common.api.ViewTypeId
import java.nio.file.Path
import kotlin.reflect.KClass
import noria.Node
import noria.NoriaContext
import noria.ReadScope
import noria.Screen
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.ActionPresentation
import noria.model.PerformScope
import noria.model.ThemeKey
import noria.ui.components.editor.EditorMeta as Meta

object Host {
  lateinit var pluginScope: PluginScope
  lateinit var screen: Screen
  lateinit var window: WindowEntity
  var workspace: Path = Path.of("").toAbsolutePath()
  val openDialogQueue = ArrayDeque<FileAddress>()
  val undoPatches = mutableListOf<UndoApi.PatchDelta>()
  val viewTypes = mutableMapOf<ViewTypeId, ViewTypeBuilder<*>>()
  val interlineRenderers = mutableMapOf<KClass<*>, (NoriaContext, Interline, Meta) -> Unit>()
  val postlineRenderers = mutableMapOf<KClass<*>, (NoriaContext, List<Pair<Long, Postline>>, Meta) -> Unit>()
  val gutterWidgetRenderers = mutableMapOf<KClass<*>, NoriaContext.(GutterWidget, Long, Meta) -> Unit>()
  val entityRenderers = mutableMapOf<KClass<*>, NoriaContext.(Entity, Any?) -> Unit>()
  val notificationCategories = mutableListOf<NotificationCategory>()
  val galleries = mutableListOf<UiGallery>()
  val filesTreeMenuExtenders = mutableListOf<FilesTreeMenuExtender>()
  val tabs = mutableListOf<TabEntity>()
  /** Views opened in new tabs by openInNewTab. */
  val views = mutableListOf<View>()
  /** Where the Navigate action was asked to go. */
  val navigated = mutableListOf<NavigationParameters>()

  /** Starts a fresh host for [pluginScope]: empty registries and queues, a new screen and window. */
  fun start(pluginScope: PluginScope) {
    listOf(openDialogQueue, undoPatches, notificationCategories, galleries, filesTreeMenuExtenders, tabs, views, navigated).forEach { it.clear() }
    listOf(viewTypes, interlineRenderers, postlineRenderers, gutterWidgetRenderers, entityRenderers).forEach { it.clear() }
    this.pluginScope = pluginScope
    screen = Screen(pluginScope)
    window = changeBlocking { new(WindowEntity::class) { title = "main" } }
    screen.data[FleetDataKeys.window] = window
    screen.actions += Action(NavigationActionId.Navigate.id, setOf(NavigationDataKeys.navigationData), ActionPresentation("Navigate")) { ctx ->
      ctx[NavigationDataKeys.navigationData]?.let { data -> pluginScope.launch { navigated += data.extractor(ctx) } }
    }
  }

  /**
   * Starts a fresh host and loads the plug-in class [className]: the host calls its `ContributionScope.load(PluginScope)`
   * on the kernel thread, and waits until the plug-in is idle.
   */
  fun loadPlugin(className: String): PluginScope {
    previous?.cancel()
    val scope = PluginScope(className).also { previous = it }
    start(scope)
    val plugin = Class.forName(className).getDeclaredConstructor().newInstance()
    val load = plugin.javaClass.getMethod("load", ContributionScope::class.java, PluginScope::class.java)
    fleet.kernel.Kernel.run { load.invoke(plugin, ContributionScope(scope), scope) }
    return scope
  }
  private var previous: PluginScope? = null

  fun file(name: String): FileAddress = fileAddress(workspace.resolve(name))

  fun render(block: NoriaContext.() -> Unit): Node = screen.render(block)

  @Suppress("UNCHECKED_CAST")
  suspend fun open(typeId: ViewTypeId, location: Any?): View? =
    (viewTypes[typeId] as ViewTypeBuilder<Any?>? ?: error("no view type $typeId")).open!!(location)

  fun render(view: View): Node = render { view.renderer(this, null) }

  /** Opens the default location of the view type whose new action has this name or alias. */
  suspend fun runNewAction(name: String): View? {
    val type = viewTypes.values.first { t -> t.newAction?.let { it.name == name || name in it.aliases } == true }
    return open(type.typeId, type.defaultLocation!!())
  }

  fun renderEntity(entity: Entity): Node =
    render { entityRenderers.entries.first { it.key.isInstance(entity) }.value(this, entity, null) }

  fun renderExample(name: String): Node =
    render { galleries.flatMap { it.pages }.firstNotNullOf { it.examples[name] }(this) }

  fun filesTreeMenuItems(): List<MenuItem> =
    filesTreeMenuExtenders.flatMap { with(it) { object : ReadScope {}.menuItems(screen.root.actionContext) } }

  fun click(notification: NotificationEntity) {
    val button = notification.primaryAction ?: error("no button")
    PerformScope(screen.root.actionContext).(button.onClick)(notification)
  }
}

object FeatureFlags {
  val expandGitDiffByDefault = false
}

val LocalPluginScope = CompositionLocal { Host.pluginScope }
@get:JvmName("lowerLocalPluginScope")
val localPluginScope get() = LocalPluginScope

enum class VcsStatus { Added, Removed, Modified }

fun statusIcon(status: VcsStatus): ThemeKey<String>? = "vcs.${status.name.lowercase()}".let { ThemeKey(it, it) }

@Suppress("UNCHECKED_CAST")
fun <I : Interline> ContributionScope.interlineRenderer(type: KClass<I>, renderer: (NoriaContext, I, Meta) -> Unit) {
  Host.interlineRenderers[type] = renderer as (NoriaContext, Interline, Meta) -> Unit
}

@Suppress("UNCHECKED_CAST")
fun <P : Postline> ContributionScope.postlineRenderer(type: KClass<P>, renderer: (NoriaContext, List<Pair<Long, P>>, Meta) -> Unit) {
  Host.postlineRenderers[type] = renderer as (NoriaContext, List<Pair<Long, Postline>>, Meta) -> Unit
}

@Suppress("UNCHECKED_CAST")
fun <W : GutterWidget> ContributionScope.gutterWidgetRenderer(type: KClass<W>, renderer: NoriaContext.(W, Long, Meta) -> Unit) {
  Host.gutterWidgetRenderers[type] = renderer as NoriaContext.(GutterWidget, Long, Meta) -> Unit
}

@Suppress("UNCHECKED_CAST")
fun <E : Entity> ContributionScope.entityRenderer(type: KClass<E>, renderer: NoriaContext.(E, Any?) -> Unit) {
  Host.entityRenderers[type] = renderer as NoriaContext.(Entity, Any?) -> Unit
}
