// Stands in for the host's UI gallery: pages of named examples that a screen can render.
package fleet.compose.theme.components.gallery

import noria.NoriaContext

/** Receiver of the host's `uiGallery { }`. */
class UiGallery {
  val pages = mutableListOf<GalleryPage>()
}

class GalleryPage(val name: String) {
  val examples = linkedMapOf<String, NoriaContext.() -> Unit>()
  fun example(name: String, content: NoriaContext.() -> Unit) { examples[name] = content }
}

fun UiGallery.gallery(name: String, icon: () -> Any?, block: GalleryPage.() -> Unit) {
  pages += GalleryPage(name).apply(block)
}
