/*
 * Renders the changes tree in a scroll container that scrolls both ways with hidden scrollbars,
 * wrapped as a focus target whose state comes from the shared focusState. Scroll, focus and height
 * states are owned by the caller; this class only reads them or passes them on. The tree's
 * modifier optionally gets test-data tags, then gets the context actions plus an "Open in Split"
 * action.
 */
package fleet.diff.frontend

import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import fleet.compose.foundation.overrideContextActions
import fleet.compose.theme.testData
import fleet.frontend.navigation.NavigationActionId
import fleet.frontend.navigation.NavigationDataKeys
import kotlinx.coroutines.CoroutineScope
import noria.NoriaContext
import noria.StateCell
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionPresentation
import noria.model.CommonTrigger
import noria.model.performAction
import noria.remember
import noria.ui.components.FocusTargetScope
import noria.ui.components.ScrollBarVisibility
import noria.ui.components.scroll
import noria.ui.components.tree.InnerTreeContent
import noria.ui.components.tree.TreeModel
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollState
import noria.ui.core.focusNode

/**
 * A function object, so an instance can be passed wherever a NoriaContext consumer is expected;
 * all inputs are fixed at construction.
 */
internal class ChangesTreeScroll(
  private val scrollState: StateCell<ScrollState>,
  private val focusRequester: FocusRequester,
  private val model: TreeModel<Any>,
  private val testDataKeys: ChangesTreeTestDataKeys?,
  private val actions: List<Action>,
  private val focusState: MutableState<FocusState?>,
  private val containerHeight: MutableState<Int?>
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.scroll(
      ScrollDirection.BOTH,
      scrollBarVisibility = ScrollBarVisibility.NEVER_VISIBLE,
      state = scrollState
    ) {
      FocusTargetScope(
        focusRequester,
        { focusState.value }
      ) {
        // Remembered provider of the current container height
        val containerHeightProvider: () -> Int? = remember { { containerHeight.value } }
        val treeViewModifier: Modifier = Modifier
        // Test-data tags are added only when keys are given: the model under testDataKeys.model
        // and the focus node under testDataKeys.focus; otherwise the plain Modifier is used.
        val treeModifier =
          if (testDataKeys != null) {
            treeViewModifier.testData(
              testDataKeys.model,
              model
            ).let { modifier ->
              modifier.testData(
                testDataKeys.focus,
                focusNode
              )
            }
          } else {
            treeViewModifier
          }
        // The added action needs navigation data in its context and fires on the
        // alternative-confirm trigger, handing the same context to the standard navigate action.
        val changesTreeActionsModifier =
          treeModifier.overrideContextActions(
            actions.plus(
              Action(
                DiffActionIds.Navigate.id,
                setOf(NavigationDataKeys.navigationData),
                ActionPresentation("Open in Split"),
                triggers = setOf(CommonTrigger.AlternativeConfirm)
              ) { actionContext: ActionContext ->
                performAction(
                  actionContext,
                  NavigationActionId.Navigate.id
                )
              })
          )
        // Height goes in as a provider, not a value, so the tree reads the latest container height
        // each time it asks.
        InnerTreeContent(
          model,
          containerHeightProvider,
          changesTreeActionsModifier
        )
      }
    }
  }
}
