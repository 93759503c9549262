// Stand-in for the host's UI gallery registry; Host.renderExample(name) renders one example.
package fleet.frontend.ui.internal

import fleet.compose.theme.components.gallery.UiGallery
import fleet.frontend.Host
import fleet.kernel.plugins.ContributionScope

fun ContributionScope.uiGallery(body: UiGallery.() -> Unit) {
  Host.galleries += UiGallery().apply(body)
}
