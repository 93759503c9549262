/*
 * Renders one patch entry of a diff as Noria/Compose UI. patchEntryView picks a view by the
 * entry's subtype, and the views it picks share one start indentation (wgap). They may show a
 * line-ending header, which appears only when both sides' line endings are known and differ. Each
 * view then shows a message, one tinted editor, or a side-by-side diff. diffView ties two editors
 * together through mutually following scroll states and a shared interline host key.
 * registerDiffExtensionsForEditor wires the renderers for diff interlines and postlines into the
 * editor.
 */
package fleet.diff.frontend

import andel.text.LineEnding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import fleet.common.document.EditorEntity
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.focusData
import fleet.compose.theme.LaunchedBackgroundEffect
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.checkbox.CheckboxDefaults
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.textAttrs
import fleet.compose.theme.overlay.OverlayHost
import fleet.compose.theme.theme
import fleet.frontend.VcsStatus
import fleet.frontend.interlineRenderer
import fleet.frontend.postlineRenderer
import fleet.frontend.ui.components.confirmationProtectedFocusable
import fleet.frontend.ui.editor.EditorEntityKey
import fleet.frontend.ui.editor.GutterExtenderProvider
import fleet.frontend.ui.editor.GutterSide
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope

import noria.NoriaContext
import noria.StateCell
import noria.memo
import noria.model.editorScheme
import noria.set
import noria.state
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.InterlineHostKey
import noria.ui.components.editor.createInterlineHostId
import noria.ui.components.split.SplitState
import noria.ui.core.ScrollState
import noria.ui.core.boundary
import noria.ui.withModifier

/**
 * Each side wraps its own state cell, keyed by SplitScrollStateLeft or SplitScrollStateRight. The
 * pair is returned as (left, right), and diffView relies on that order when it destructures it.
 */
@Composable
private fun NoriaContext.splitScrollState(): Pair<SplitPartScrollState, SplitPartScrollState> {
  val left = SplitPartScrollState(state(SplitScrollStateLeft))
  val right = SplitPartScrollState(state(SplitScrollStateRight))

  // each side follows the other's scrolling
  left.addFollowers(right)
  right.addFollowers(left)

  return Pair(left, right)
}

/**
 * In the three-pane variant, each pane lists both of the others as followers, so scrolling any one
 * pane moves the other two; the Triple is ordered left, middle, right.
 */
@Composable
fun NoriaContext.splitScollState3(): Triple<SplitPartScrollState, SplitPartScrollState, SplitPartScrollState> {
  val left = SplitPartScrollState(state(SplitScrollStateThreeLeft))
  val middle = SplitPartScrollState(state(SplitScrollStateThreeMiddle))
  val right = SplitPartScrollState(state(SplitScrollStateThreeRight))

  left.addFollowers(middle, right)
  middle.addFollowers(left, right)
  right.addFollowers(left, middle)

  return Triple(left, middle, right)
}

/**
 * Wraps everything in a boundary and lays out a top spacer followed by the view for the entry's
 * kind; focusedElement matters only for PatchEntry.Diff.
 */
@Composable
fun NoriaContext.patchEntryView(
  entry: PatchEntry,
  focusedElement: StateCell<GitDiffDeltaFocusElement>? = null,
  deltaPlaqueHeight: Dp = Dp.Unspecified,
) {
  boundary {
    // The start indentation is the checkbox width plus 4dp; for example, a 16dp checkbox gives a
    // 20dp gap.
    val wgap = CheckboxDefaults.size.width + 4.dp
    // Children are placed top to bottom, in the order of this block.
    Column(modifier = Modifier.fillMaxWidth(),
           reverseLayout = false) {
      // Above the content, reserving deltaPlaqueHeight of space at the top. Dp.Unspecified is the
      // default when the caller gives no height.
      Spacer(Modifier.height(deltaPlaqueHeight))
      // This when has one branch per PatchEntry subtype listed here; only the Diff branch receives
      // focusedElement.
      when (entry) {
        is PatchEntry.NotRenderable -> notRenderableEntryView(wgap)
        is PatchEntry.Identical -> identicalEntryView(entry, wgap)
        is PatchEntry.OneSide -> oneSidePatchEntryView(entry, wgap)
        is PatchEntry.Diff -> diffEntryView(entry, focusedElement, wgap)
      }
    }
  }
}

/**
 * Shows the header with both sides' line endings, then a two-sided diffView that uses
 * OneSideEditorRenderer for each editor; sidePadding and splitState keep their defaults of 16dp
 * and null.
 */
@Composable
internal fun NoriaContext.diffEntryView(
  entry: PatchEntry.Diff,
  focusedElement: StateCell<GitDiffDeltaFocusElement>?,
  wgap: Dp
) {
  patchEntryHeaderView(leftLineEnding = entry.left.lineEnding,
                       rightLineEnding = entry.right.lineEnding, wgap)
  diffView(
    left = entry.left,
    right = entry.right,
    focusedElement = focusedElement,
    editorRenderer = OneSideEditorRenderer
  )
}

/**
 * A null left line ending means the header can never appear for a one-sided entry, since the
 * header needs both endings.
 */
@Composable
internal fun NoriaContext.oneSidePatchEntryView(
  entry: PatchEntry.OneSide,
  wgap: Dp
) {
  patchEntryHeaderView(leftLineEnding = null, rightLineEnding = entry.editor.lineEnding, wgap)
  // The background tint follows the status: Added uses diffAdded, Removed uses diffDeleted, and
  // any other status uses transparent. If the resolved attributes carry no background colour, a
  // bare Modifier is used instead.
  withModifier(
    textAttrs(theme, when (entry.status) {
      VcsStatus.Added -> editorScheme.diffAdded
      VcsStatus.Removed -> editorScheme.diffDeleted
      else -> editorScheme.transparent
    }).backgroundColor?.let { Modifier.background(it) } ?: Modifier
  ) {
    // The scroll state comes from its own provider and has no followers, unlike the split views.
    diffSideEditorView(
      editor = entry.editor,
      gutterSide = GutterSide.Left,
      scrollState = state(OneSidePatchScrollStateProvider),
      editorRenderer = OneSideEditorRenderer
    )
  }
}

/**
 * A fixed message, indented by a wgap-by-10dp spacer so it lines up with the other entry views.
 */
@Composable
internal fun NoriaContext.notRenderableEntryView(wgap: Dp) {
  Row {
    Spacer(Modifier.size(wgap, 10.dp))
    UiText("Diff is not renderable", style = TextStyleKeys.code)
  }
}

/**
 * The header can still appear here, because identical content may have different line endings on
 * each side.
 */
@Composable
internal fun NoriaContext.identicalEntryView(entry: PatchEntry.Identical, wgap: Dp) {
  patchEntryHeaderView(leftLineEnding = entry.leftLineEnding,
                       rightLineEnding = entry.rightLineEnding, wgap)
  Row {
    Spacer(Modifier.size(wgap, 10.dp))
    UiText("Content is identical", style = TextStyleKeys.code)
  }
}

@Composable
private fun NoriaContext.patchEntryHeaderView(
  leftLineEnding: LineEnding?,
  rightLineEnding: LineEnding?,
  textGap: Dp,
) {
  // The header renders only when both endings are non-null and unequal; for example, a null left
  // ending or two equal endings produce nothing, including no spacers.
  if (leftLineEnding != null && rightLineEnding != null && leftLineEnding != rightLineEnding) {
    Spacer(Modifier.height(10.dp))
    Row {
      // The row is split into two equal-weight halves: the left half is indented by textGap and
      // the right half by a fixed 40dp.
      Row(Modifier.weight(1.0f).padding(start = textGap)) {
        PatchEntryHeaderLineEndingsContent(leftLineEnding)(this)
      }
      UiText(rightLineEnding.name, style = TextStyleKeys.code, modifier = Modifier.weight(1.0f).padding(start = 40.dp))
    }
    Spacer(Modifier.height(10.dp))
  }
}

@Composable
fun NoriaContext.diffSideEditorView(
  editor: DiffSideEditor,
  gutterSide: GutterSide,
  scrollState: StateCell<ScrollState>,
  modifier: Modifier = Modifier,
  focusedElement: StateCell<GitDiffDeltaFocusElement>? = null,
  interlineHostKey: InterlineHostKey? = null,
  leftPadding: Dp? = null,
  rightPadding: Dp? = null,
  editorRenderer: NoriaContext.(State<EditorData>, EditorModel, GutterSide, GutterExtenderProvider?) -> Unit
) {
  // The editor entity is read from the editor's metadata. Focus data is attached only when that
  // entity exists; otherwise the modifier chain is left as it is after the context actions.
  confirmationProtectedFocusable("Diff") {
    val editorEntity = editor.data.meta[EditorEntityKey]
    withModifier(
      modifier = modifier
        .contextActions(editor.contextActions)
        .run { editorEntity?.let { focusData(diffSideEditorViewFocus(it)) } ?: this },
    ) {
      // Every parameter is passed straight through to DiffSideEditorViewContent, which is then
      // invoked on this context.
      DiffSideEditorViewContent(
        editorEntity = editorEntity,
        focusedElement = focusedElement,
        editor = editor,
        scrollState = scrollState,
        interlineHostKey = interlineHostKey,
        leftPadding = leftPadding,
        rightPadding = rightPadding,
        editorRenderer = editorRenderer,
        gutterSide = gutterSide
      )(this)
    }
  }
}

@Composable
internal fun NoriaContext.subscribeToEditorFocus(
  focusedElement: StateCell<GitDiffDeltaFocusElement>?,
  editor: EditorEntity
) {
  // Nothing is subscribed when no focus cell is given.
  if (focusedElement != null) {
    val focused = memo { EditorFocusedMemo(this) }
      // The effect is keyed on the memoized focus flag, so it restarts whenever the flag changes.
      // It writes only when the flag is true, so losing focus leaves focusedElement unchanged.
      LaunchedBackgroundEffect(focused) {
        if (focused) {
          set(focusedElement, change { EditorFocusElementCreator(editor)(this) })
        }
      }
  }
}

@Composable
fun NoriaContext.diffView(
  left: DiffSideEditor,
  right: DiffSideEditor,
  focusedElement: StateCell<GitDiffDeltaFocusElement>? = null,
  sidePadding: Dp = 16.dp,
  splitState: StateCell<SplitState>? = null,
  editorRenderer: NoriaContext.(State<EditorData>, EditorModel, GutterSide, GutterExtenderProvider?) -> Unit
) {
  // A fresh interline host id is created on each call. The same key is used for OverlayHost and
  // passed into the content, so the two stay tied to the same host.
  val (leftScrollState, rightScrollState) = splitScrollState()
  val interlineHostId = createInterlineHostId()
  val interlineHostKey = InterlineHostKey(interlineHostId)

  OverlayHost(interlineHostKey) {
    // sidePadding is passed as its raw value, the float behind the Dp, rather than as a Dp.
    DiffViewOverlayContent(
      splitState = splitState,
      left = left,
      focusedElement = focusedElement,
      leftScrollState = leftScrollState,
      right = right,
      rightScrollState = rightScrollState,
      sidePadding = sidePadding.value,
      interlineHostKey = interlineHostKey,
      editorRenderer = editorRenderer
    )(this)
  }
}

/**
 * Registers renderers by class: one for diff interlines and three for postlines (added-lines
 * markup, ours and theirs).
 */
fun ContributionScope.registerDiffExtensionsForEditor() {
  interlineRenderer(DiffInterline::class, DiffInterlineRenderer)
  postlineRenderer(AddedLinesMarkupPostline::class, AddedLinesPostlineRenderer)
  postlineRenderer(OursPostline::class, OursPostlineRenderer)
  postlineRenderer(TheirsPostline::class, TheirsPostlineRenderer)
}
