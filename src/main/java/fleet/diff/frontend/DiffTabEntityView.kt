/*
 * Renders a diff tab as a header row with one title per side, above a split view of two scrolling
 * editors. renderDiffTab gets both side editors from makeDiffEditors, which gives each side a
 * reader over the same diff and links the two sides with assoc. The split ratio and the scroll
 * position are kept in durableState under the tab, so the header titles size themselves from the
 * same ratio as the split. An empty side shows a prompt whose Open File action opens a file
 * dialog; the chosen file replaces that side's editor, document and title inside one change block.
 */
package fleet.diff.frontend

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import fleet.api.FileAddress
import fleet.api.name
import fleet.api.parent
import fleet.common.document.documentFileEntity
import fleet.compose.foundation.contextActions
import fleet.compose.theme.Edge
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.fsd.fileIcon
import fleet.frontend.fsd.showOpenDialog
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.ui.db.durableState
import fleet.frontend.ui.editor.editorWithGutterView
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.navigation.frontend.api.DiffSideLocation
import fleet.navigation.frontend.api.DiffSideLocationTitle
import fleet.util.enumSetOf
import fleet.util.openmap.BoundedOpenMap

import noria.NoriaContext
import noria.model.CommonTrigger
import noria.model.buildAction
import noria.model.performAction
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.editorTextSpec
import noria.ui.components.scroll
import noria.ui.components.split.SplitState
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollState
import noria.ui.text.Link
import noria.ui.withModifier

@Composable
fun NoriaContext.renderDiffTab(pluginScope: PluginScope, tab: DiffTab) {
    val (lhs, rhs) = makeDiffEditors(pluginScope, tab)
    val padding = 16.dp
    // Stored under the tab with the key "splitState"; a tab with no stored value starts at a ratio
    // of 0.5, so each side gets half.
    val splitState = durableState<SplitState>(tab, "splitState") { SplitState.Ratio(0.5f) }

    Column {
        Row(
            deltaPlaqueModifier(
                theme[ThemeKeys.editorBackground],
                BorderStroke(Thickness.regular, theme[ThemeKeys.separatorDefault]),
                enumSetOf(Edge.Bottom),
                0.dp,
            ).fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The header reads the ratio from the same state the divider uses, so moving the
            // divider resizes the titles too: at 0.3 the left title is asked for 0.3 of the row
            // width and the right one for 0.7.
            val widthFraction = (read(splitState) as SplitState.Ratio).ratio
            diffSideTitleView(tab.leftSideTitle, widthFraction, padding)
            diffSideTitleView(tab.rightSideTitle, 1 - widthFraction, padding)
        }
        // Scroll position is also stored under the tab, here with the key "scrollState", and this
        // one object is given to every scroll container the callback below builds.
        val scrollState = durableState(tab, "scrollState") { ScrollState.empty() }
        withModifier(Modifier.fillMaxHeight()) {
            diffView(
                left = lhs,
                right = rhs,
                sidePadding = padding,
                splitState = splitState,
            ) { data, editorModel, gutterSide, gutterExtenderProvider ->
                scroll(
                    direction = ScrollDirection.VERTICAL,
                    state = scrollState,
                ) {
                    editorWithGutterView(
                        data = data,
                        model = editorModel,
                        gutterSide = gutterSide,
                        gutterExtenderProvider = gutterExtenderProvider,
                    )
                }
            }
        }
    }
}

@Composable
private fun RowScope.diffSideTitleView(
    title: DiffSideLocationTitle,
    widthFraction: Float,
    horizontalPadding: Dp,
) {
    // The horizontal padding is the same value renderDiffTab passes to diffView as sidePadding.
    Row(
        Modifier
            .fillMaxWidth(widthFraction)
            .padding(horizontal = horizontalPadding),
    ) {
        when (title) {
            is DiffSideLocationTitle.Text -> {
                UiText(title.value)
            }
            is DiffSideLocationTitle.File -> {
                fileWithIconView(title.address)
            }
            is DiffSideLocationTitle.Selection -> {
                // A selection shows its source file with a prefix, so the name reads "Selection
                // from " followed by the file name.
                fileWithIconView(title.source, "Selection from ")
            }
        }
    }
}

@Composable
private fun RowScope.fileWithIconView(source: FileAddress, prefix: String = "") {
    Icon(fileIcon(source))
    Spacer(Modifier.width(4.dp))
    UiText(prefix + source.name)
    Spacer(Modifier.width(4.dp))
    // A file with no parent returns here, so the icon and the name still show but no path is
    // drawn.
    FlexiblePath(source.parent ?: return)
}

@Composable
private fun NoriaContext.makeDiffEditors(pluginScope: PluginScope, tab: DiffTab): Pair<DiffSideEditor, DiffSideEditor> {
    // Opening a file runs in a saga tied to the tab; if openEditor gives null, the tab is left as
    // it was.
    val leftEditor = editorForDiff(
        pluginScope,
        tab.leftEditor,
        tab.diff.leftMarkup.markup,
        openFile = { location: DiffSideLocation.File ->
            pluginScope.saga(tab) {
                openEditor(location)?.let { editor ->
                    change {
                        tab.leftSideTitle = location.title
                        tab.leftEditor.editor = editor
                        tab.leftEditor.document = editor.document
                    }
                }
            }
        },
    )
    val rightEditor = editorForDiff(
        pluginScope,
        tab.rightEditor,
        tab.diff.rightMarkup.markup,
        openFile = { location: DiffSideLocation.File ->
            pluginScope.saga(tab) {
                openEditor(location)?.let { editor ->
                    change {
                        tab.rightSideTitle = location.title
                        tab.rightEditor.editor = editor
                        tab.rightEditor.document = editor.document
                    }
                }
            }
        },
    )

    // Both readers take the same diff, each picking out its own side of it.
    val leftSideEditor = DiffSideEditorWithReader(editor = leftEditor, reader = leftDiffReader(tab.diff.diff))
    val rightSideEditor = DiffSideEditorWithReader(editor = rightEditor, reader = rightDiffReader(tab.diff.diff))
    val lhs = diffEditor(leftSideEditor, rightSideEditor, false, false)
    val rhs = diffEditor(rightSideEditor, leftSideEditor, false, false)

    // Each side is passed to assoc with itself first and the other side second, so the pair is
    // built from two mirrored calls.
    return Pair(assoc(lhs, rhs), assoc(rhs, lhs))
}

@Composable
private fun NoriaContext.editorForDiff(
    pluginScope: PluginScope,
    editor: DiffEditorEntity,
    markup: DiffSideEditorMarkup,
    openFile: (DiffSideLocation.File) -> Unit,
): DiffSideEditor {

    // Renders the placeholder for an empty side: dimmed text and a link, in a row that carries an
    // Open File context action.
    val emptyStateRenderer: NoriaContext.(BoundedOpenMap<EditorData, Any>) -> Unit = {
        Row(
            Modifier.contextActions(
                buildAction(DiffActionIds.OpenFileInEmptyDiff.id, "Open File") {
                    // The action is bound to CommonTrigger.Open, and the link below performs that
                    // same trigger, so a click and the shortcut both go through this one action.
                    shortcut(CommonTrigger.Open)
                    // The window is declared as a required data key here, and the callback reads
                    // its value only when it runs.
                    val windowRequirement = required(FleetDataKeys.window)
                    callback {
                        val window = windowRequirement.value
                        coroutineScope.saga(window, editor) {
                            // Only one file can be picked; after openFile is called with it,
                            // returning CLOSE shuts the dialog.
                            showOpenDialog(window, multiSelect = false) { address: FileAddress ->
                                openFile(DiffSideLocation.File(address))
                                ConfirmDialogCommand.CLOSE
                            }
                        }
                    }
                },
            ),
        ) {
            val textSpec = editorTextSpec()
            UiText(
                value = "Paste content or ",
                color = theme[ThemeKeys.textDimmed],
                textSpec = textSpec,
            )
            Link(
                text = "Open File",
                textSpec = textSpec,
                onClick = {
                    actionContext.performAction(CommonTrigger.Open)
                },
            )
        }
    }

    // This calls the other editorForDiff, which takes the theme and the saved line separator; the
    // separator is null when the document has no file entity.
    val editorBaseData = editorForDiff(
        pluginScope,
        editor,
        theme,
        editor.document.documentFileEntity?.savedLineSeparator,
    )

    // The markup is applied first; then the copy's data gets this empty state renderer, which
    // replaces the renderer the base data had.
    return editorBaseData.applyMarkup(markup).let { it.copy(data = it.data.copy(emptyStateRenderer = emptyStateRenderer)) }
}
