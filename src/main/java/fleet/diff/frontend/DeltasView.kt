/*
 * Renders a scrollable list of diff deltas. Each delta is a clickable plaque that toggles an
 * expanded body showing its patch entry. deltasView reads expansion state from an ExpandedMap and
 * builds a list model whose items call deltaView. It consumes a pending scroll position once, and
 * clicking a plaque flips that path's expanded flag asynchronously through the plugin scope. The
 * cursor item writes a focus element for its delta into a shared state cell. Path helpers render
 * trimmed file paths, and deltaNavigationParameters computes where to open the working copy
 * editor, translating a caret line through a text diff when needed.
 */
package fleet.diff.frontend

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.intellij.util.diff.Diff
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.api.Root
import fleet.api.relativePath
import fleet.common.document.EditorEntity
import fleet.common.fs.separator
import fleet.compose.runtime.rememberCell
import fleet.compose.theme.Edge
import fleet.compose.theme.LaunchedBackgroundEffect
import fleet.compose.theme.surface
import fleet.compose.theme.theme
import fleet.compose.theme.components.Delayed
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.Trim
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.FeatureFlags
import fleet.frontend.LocalPluginScope
import fleet.frontend.editor.multiCaret
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.NavigationCaretPosition
import fleet.frontend.navigation.NavigationParameters
import fleet.frontend.navigation.currentLocation
import fleet.frontend.navigation.editorViewTypeId
import fleet.frontend.navigation.toNavigationParameters
import fleet.frontend.ui.db.durableState
import fleet.kernel.change
import fleet.navigation.common.api.ViewLocation
import fleet.util.EnumSet
import noria.ClosureContext
import noria.NoriaContext
import noria.StateCell
import noria.isReadOnly
import noria.memo
import noria.set
import noria.model.Propagate
import noria.model.components.ScrollKind
import noria.ui.withModifier
import noria.ui.components.clickable
import noria.ui.components.list.ListItemOpts
import noria.ui.components.list.ListViewLayoutStrategy
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.ListViewState
import noria.ui.components.list.listModel
import noria.ui.components.list.listView
import noria.ui.components.list.scrollTo
import noria.ui.core.boundary

/**
 * When 100 or more deltas are expanded, the list treats itself as holding many expanded items,
 * which changes the last flag passed to scrollTo in deltasView.
 */
private const val EXPANDED_ITEM_COUNT_OPTIMIZATION_THRESHOLD = 100
/**
 * Fixed plaque height, used both by deltaPlaqueModifier and as the plaque height handed to every
 * delta renderer.
 */
val PlaqueHeight = 40.dp

/**
 * Adapts a patch-entry builder into the renderer signature deltasView expects; the builder runs
 * inside memo, and only a non-null result is drawn.
 */
@Composable
fun <D : Delta> makePatchEntryDeltaRenderer(
    patchEntryBuilder: @Composable NoriaContext.(delta: D, entity: Entity) -> PatchEntry?
  ): @Composable NoriaContext.(
  delta: D,
  entity: Entity,
  focusedElement: StateCell<GitDiffDeltaFocusElement>?,
  deltaPlaqueHeight: Dp,
) -> Unit {
  return { delta, entity, focusedElement, deltaPlaqueHeight ->
    val patchEntry = memo { patchEntryBuilder(delta, entity) }
    if (patchEntry != null) {
      // The 16dp bottom padding separates an expanded body from the next plaque in the list.
      withModifier(Modifier.padding(bottom = 16.dp)) {
        PatchEntryDeltaBody(patchEntry, focusedElement, deltaPlaqueHeight)(this)
      }
    }
    else {
      // When the builder yields no patch entry, an empty Delayed block is emitted in place of a
      // body.
      Delayed {
      }
    }
  }
}

/**
 * Convenience overload that wraps patchEntryBuilder with makePatchEntryDeltaRenderer and delegates
 * to the renderer-based overload.
 */
@Composable
fun <D : Delta> NoriaContext.deltasView(
  deltas: List<D>,
  entity: Entity,
  expandedMap: ExpandedMap,
  deltaFocusedElement: StateCell<GitDiffDeltaFocusElement>?,
  plaqueRenderer: @Composable NoriaContext.(delta: D, background: Color) -> Unit,
  patchEntryBuilder: @Composable NoriaContext.(delta: D, entity: Entity) -> PatchEntry?,
) {
  val deltaRenderer = makePatchEntryDeltaRenderer(patchEntryBuilder)
  deltasView(deltas, entity, expandedMap, deltaFocusedElement, plaqueRenderer, deltaRenderer)
}

@Composable
fun <D : Delta> NoriaContext.deltasView(
  deltas: List<D>,
  entity: Entity,
  expandedMap: ExpandedMap,
  deltaFocusedElement: StateCell<GitDiffDeltaFocusElement>?,
  plaqueRenderer: @Composable NoriaContext.(delta: D, background: Color) -> Unit,
  deltaRenderer: @Composable NoriaContext.(delta: D, entity: Entity, deltaFocusedElement: StateCell<GitDiffDeltaFocusElement>?, deltaPlaqueHeight: Dp) -> Unit,
) {
  // If the entity or the expanded map no longer exists, nothing is rendered, so later reads of
  // either are only done on live entities.
  if (!entity.exists() || !expandedMap.exists()) return
  // The list state is obtained through durableState under this entity and key, with a fresh
  // ListViewState as the initial value.
  val listState = durableState(entity, "delta-view-list-state") {
    ListViewState()
  }
  val pluginScope =
    getCurrent(LocalPluginScope)
  val expandedItemsCount: Int = expandedMap.expandedCount()

  // Example: 99 expanded items with the flag off gives false; 100 items, or the flag on, gives
  // true.
  val optimizedForManyExpandedItems =
    expandedItemsCount >= EXPANDED_ITEM_COUNT_OPTIMIZATION_THRESHOLD || FeatureFlags.expandGitDiffByDefault

  val layoutStrategy : ListViewLayoutStrategy = ListViewLayoutStrategy.EagerHeightKeyApproximation(true)
  val listModel =
    listModel(
      listItemsCount = deltas.size,
      listState = listState,
      listOptions = ListViewOptions(false, true, overscroll = ListViewOptions.Overscroll.Full, layoutStrategy = layoutStrategy),
    ) { index, listItemOpts ->
      val delta = deltas[index]
      // The toggle reads isExpanded again inside changeAsync instead of reusing the captured
      // expanded value, so it flips whatever the map holds when the change runs.
      deltaView(delta, entity, expandedMap.isExpanded(delta.path), deltaFocusedElement, plaqueRenderer, deltaRenderer, listItemOpts) {
        pluginScope.changeAsync { with(expandedMap) { toggle(delta.path, !isExpanded(delta.path)) } }
      }
    }
  rememberCell {
    // Runs once per remembered cell: a pending scroll position is consumed here and then cleared
    // through scrollTo(null), so the list scrolls to it a single time instead of on every
    // recomposition.
    expandedMap.scrollPosition()?.let { scrollTo ->
      if (!isReadOnly()) {
        // The final argument is the negation of optimizedForManyExpandedItems, so it is false
        // whenever the threshold or feature flag applies.
        listModel.scrollTo(scrollTo,
          ScrollKind.Smallest,
          ScrollKind.Exact,
          !optimizedForManyExpandedItems)
        // Clearing the stored position right after scrolling keeps the same request from being
        // applied again.
        pluginScope.changeAsync { with(expandedMap) { scrollTo(null) } }
      }
    }
  }
  // stretchItems makes every delta row take the list's full width over the editor background
  // colour.
  listView(listModel,
           Modifier.background(theme[ThemeKeys.editorBackground]),
           stretchItems = true)
}

/**
 * Builds the plaque modifier in this order: fixed height, fill, optional border on the given edges
 * (bottom only by default), then inner horizontal padding; a null border skips the surface step.
 */
@Composable
fun NoriaContext.deltaPlaqueModifier(
  fillColor: Color,
  border: BorderStroke? = BorderStroke(Thickness.regular, theme[ThemeKeys.separatorDefault]),
  edges: EnumSet<Edge> = EnumSet.of(Edge.Bottom),
  hpadding: Dp = 8.dp,
): Modifier {
  return Modifier
    .height(PlaqueHeight)
    .background(fillColor)
    .let {
      if (border != null) it.surface(border, edges)
      else it
    }
    .padding(horizontal = hpadding)
}

@Composable
fun RowScope.FlexiblePath(address: FileAddress) {
  // Splits the address into path components, root and separator, and delegates to the list-based
  // overload.
  FlexiblePath(address.path.components, address.path.root, address.separator)
}

@Composable
fun RowScope.FlexiblePath(path: List<String>, root: Root? = null, separator: String) {
  // weight(1f, false) lets the path take at most the remaining row space without forcing it to
  // fill, so long paths get middle-trimmed instead of pushing siblings out.
  renderPath(path, root, separator, theme[ThemeKeys.textDimmed], Modifier.weight(1f, false))
}

@Composable
fun RowScope.RelativePath(path: FileAddress, relativeTo: FileAddress, color: Color = theme[ThemeKeys.textDimmed]) {
  // The non-null assertion throws if relativePath returns null, so callers must pass a path that
  // can be expressed relative to relativeTo.
  val relativePath = path.relativePath(relativeTo)!!
  renderPath(relativePath, null, path.separator, color)
}

@Composable
fun RowScope.renderPath(path: List<String>, root: Root? = null, separator: String, color: Color, modifier: Modifier = Modifier) {
  // The text is the root's string form (empty when root is null) followed by the components joined
  // with the separator; e.g. null root, ["src", "a.kt"] and "/" give "src/a.kt".
  UiText(
    "${root?.toString() ?: ""}${path.joinToString(separator)}",
    color = color,
    style = TextStyleKeys.default,
    trim = Trim.Middle,
    modifier = modifier
  )
}

@Composable
private fun <D : Delta> NoriaContext.deltaView(
  delta: D,
  entity: Entity,
  expanded: Boolean,
  deltaFocusedElement: StateCell<GitDiffDeltaFocusElement>?,
  plaqueRenderer: @Composable NoriaContext.(delta: D, background: Color) -> Unit,
  deltaRenderer: @Composable NoriaContext.(delta: D, entity: Entity, deltaFocusedElement: StateCell<GitDiffDeltaFocusElement>?, deltaPlaqueHeight: Dp) -> Unit,
  listItemOpts: ListItemOpts,
  toggleExpanded: ClosureContext.() -> Unit,
) {
  // Both flags are read outside boundary and passed in, so the colour choice and cursor
  // subscription follow the list's current selection state.
  val isFocused = listItemOpts.isFocused()
  val isCursor = listItemOpts.isCursor()

  boundary {
    subscribeToDeltaListItemCursor(deltaFocusedElement, delta, isCursor)

    Box(propagateMinConstraints = true) {
      // Focus takes priority over cursor: an item that is both focused and the cursor gets the
      // selection background.
      val color = when {
        isFocused -> theme[ThemeKeys.backgroundSelection]
        isCursor  -> theme[ThemeKeys.backgroundActive]
        else      -> theme[ThemeKeys.backgroundHighlighted]
      }
      // Clicks on the plaque run the toggle and continue propagating; the plaque renderer receives
      // the chosen background colour.
      clickable(ClickToggleHandler(toggleExpanded), null, null, Propagate.CONTINUE, null, null) { plaqueRenderer(it, delta, color) }
      // The body is rendered only while the delta's path is marked expanded.
      if (expanded) {
        deltaRenderer(delta, entity, deltaFocusedElement, PlaqueHeight)
      }
    }
  }
}

@Composable
private fun NoriaContext.subscribeToDeltaListItemCursor(
  deltaFocusedElement: StateCell<GitDiffDeltaFocusElement>?,
  delta: Delta,
  isCursor: Boolean,
) {
  // With no focus cell supplied, no effect is launched.
  deltaFocusedElement?.let { deltaFocusedElementCell ->
    LaunchedBackgroundEffect(isCursor) {
      // The effect is keyed on isCursor and acts only when the item becomes the cursor; it prefers
      // newPath, falls back to oldPath, and does nothing if both are null.
      if (isCursor) {
        (delta.newPath ?: delta.oldPath)?.let { deltaPath ->
          val newFocus = change { DeltaElementCreator(deltaPath)(this) }
          set(deltaFocusedElementCell, newFocus)
        }
      }
    }
  }
}

/**
 * Navigation parameters that open the working copy editor of a delta:
 * - at the current location of [currentEditor] if it shows the working copy document
 * - otherwise at the line matching the caret of [currentEditor], or at the delta's default location
 *
 * Returns null if there is no working copy editor.
 */
suspend fun deltaNavigationParameters(
  delta: Delta,
  currentEditor: EditorEntity?,
): NavigationParameters? {
  val path = delta.path
  // Without a working copy editor for the delta's path there is nowhere to navigate, so the
  // function returns null.
  val workingCopyEditor = loadWorkingCopyEditor(path) ?: return null

  // If the current editor already shows the working copy document, its own location is reused
  // unchanged.
  val location = if (workingCopyEditor.document == currentEditor?.document) {
    currentEditor.currentLocation()
  }
  else {
    // With no current editor, the delta's default location is used; otherwise the current editor's
    // text and primary caret line are captured for translation.
    val location: DeltaLocation? =
      if (currentEditor == null) delta.defaultNavigateLocation()
      else {
        val text = currentEditor.document.text
        val line = text.lineAtCharOffset(currentEditor.multiCaret.primaryCaret.offset).lineNumber.toInt()
        DeltaLocation.TextAndLine(text, line)
      }

    workingCopyEditor.currentLocation().run {
      // A WorkingCopy location already refers to working copy lines and is used directly; any
      // other location type keeps the working copy editor's current location.
      when (location) {
        is DeltaLocation.WorkingCopy -> copy(lineColumn = listOf(NavigationCaretPosition.LineColumn(location.line)))
        is DeltaLocation.TextAndLine -> {
          val translatedLine = Diff.translateLine(location.text.charSequence(),
                                                  workingCopyEditor.document.text.charSequence(),
                                                  location.line,
                                                  true)
          copy(lineColumn = listOf(NavigationCaretPosition.LineColumn(translatedLine)))
        }
        else -> this
      }
    }
  }

  // A null location yields null; otherwise it is wrapped as an editor view location and serialized
  // into navigation parameters.
  return location?.let { ViewLocation(editorViewTypeId, it).toNavigationParameters(EditorLocation.serializer()) }
}
