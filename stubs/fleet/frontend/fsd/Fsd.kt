// Stand-in for the host's file dialogs and file icons: the open dialog answers with a file queued in Host.openDialogQueue.
package fleet.frontend.fsd

import fleet.api.FileAddress
import fleet.frontend.Host
import fleet.frontend.actions.WindowEntity
import fleet.frontend.layout.ConfirmDialogCommand
import noria.model.ThemeKey

fun fileIcon(address: FileAddress): ThemeKey<String> = ThemeKey("file", "file")

val FileAddress.fileIcon: ThemeKey<String> get() = fileIcon(this)

/** Hands the first queued file to [onSelect]; with none queued nothing happens. */
fun showOpenDialog(window: WindowEntity, multiSelect: Boolean = false, onSelect: (FileAddress) -> ConfirmDialogCommand) {
  Host.openDialogQueue.removeFirstOrNull()?.let(onSelect)
}
