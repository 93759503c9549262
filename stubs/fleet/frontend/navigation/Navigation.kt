// Stand-in for the host's navigation: view types registered on ContributionScope (kept by Host), editor locations,
// navigation data and tabs.
package fleet.frontend.navigation

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.common.document.EditorEntity
import fleet.common.document.documentFileEntity
import fleet.frontend.Host
import fleet.frontend.editor.multiCaret
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabEntity
import fleet.kernel.plugins.ContributionScope
import fleet.navigation.common.api.ViewLocation
import fleet.navigation.common.api.ViewTypeId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.DataKey
import noria.model.ThemeKey

fun <T> ContributionScope.viewType(typeId: ViewTypeId, serializer: KSerializer<T>, body: ViewTypeBuilder<T>.() -> Unit) {
  Host.viewTypes[typeId] = ViewTypeBuilder(typeId, serializer).apply(body)
}

class ViewTypeBuilder<T>(val typeId: ViewTypeId, val serializer: KSerializer<T>) {
  var displayName = ""
  var icon: ThemeKey<String>? = null
  var newAction: NewActionBuilder? = null
  var defaultLocation: (() -> T)? = null
  var open: (suspend (T) -> View?)? = null

  fun defaultLocation(body: DefaultLocationScope<T>.() -> Unit) = DefaultLocationScope(this).body()

  /** Opens a location; null when it cannot be opened. */
  fun Open(open: suspend (T) -> View?) {
    this.open = open
  }

  fun View(entity: Entity, body: ViewBuilder<T>.() -> Unit): View =
    ViewBuilder<T>().apply(body).let { View(entity, it.header, it.currentLocation, it.renderer!!) }
}

class DefaultLocationScope<T>(private val type: ViewTypeBuilder<T>) {
  fun defineNewAction(body: NewActionBuilder.() -> Unit) {
    type.newAction = NewActionBuilder().apply(body)
  }

  fun DefaultLocation(make: () -> T) {
    type.defaultLocation = make
  }
}

class NewActionBuilder {
  var name = ""
  var tag: Any? = null
  val aliases = mutableListOf<String>()
  fun tag(tag: Any) { this.tag = tag }
  fun alias(text: String) { aliases += text }
}

class HeaderBuilder {
  var displayName = ""
  var tooltipText = ""
  var icon: ThemeKey<String>? = null
}

class ViewBuilder<T> {
  val header = HeaderBuilder()
  var currentLocation: (() -> T)? = null
  var renderer: ((NoriaContext, Any?) -> Unit)? = null
  fun header(body: HeaderBuilder.() -> Unit) = header.body()
  fun currentLocation(body: () -> T) { currentLocation = body }
  fun Renderer(render: (NoriaContext, Any?) -> Unit) { renderer = render }
}

class View(val entity: Entity, val header: HeaderBuilder, val currentLocation: (() -> Any?)?, val renderer: (NoriaContext, Any?) -> Unit)

val editorViewTypeId = ViewTypeId("editor")

@Serializable
sealed class NavigationCaretPosition {
  @Serializable
  data class LineColumn(val line: Int, val column: Int = 0) : NavigationCaretPosition()
}

@Serializable
data class EditorLocation(val file: FileAddress?, val lineColumn: List<NavigationCaretPosition>)

fun EditorEntity.currentLocation(): EditorLocation =
  EditorLocation(document.documentFileEntity?.fileAddress,
                 listOf(NavigationCaretPosition.LineColumn(document.text.lineAtCharOffset(multiCaret.primaryCaret.offset).lineNumber.toInt())))

data class NavigationParameters(val viewTypeId: ViewTypeId, val location: Any?)

fun <T> ViewLocation<T>.toNavigationParameters(serializer: KSerializer<T>): NavigationParameters = NavigationParameters(viewTypeId, location)

data class NavigationData(val extractor: suspend (ActionContext) -> List<NavigationParameters>, val includeWidgetEntityInjectedNavParams: Boolean)

object NavigationDataKeys {
  val navigationData = DataKey<NavigationData>("navigationData")
}

enum class NavigationActionId(val id: ActionId) { Navigate(ActionId("navigate")) }

enum class ContextFileType { File }

data class ContextFile(val address: FileAddress, val type: ContextFileType)

class ViewClosingPolicy(val closeable: Boolean)

/** Opens [location] in a new tab of its view type (kept in Host.views); null when it cannot be opened. */
suspend fun openInNewTab(typeId: ViewTypeId, location: Any?): View? = Host.open(typeId, location)?.also { Host.views += it }

fun ChangeScope.openTab(tab: TabEntity, opts: ShowOpts) {
  Host.tabs += tab
}
