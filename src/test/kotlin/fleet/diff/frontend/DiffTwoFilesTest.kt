/*
 * Checks the files tree menu item that diffs two files. With one file selected it opens nothing;
 * with two it opens a diff view titled by both names.
 */
package fleet.diff.frontend

import fleet.api.FileAddress
import fleet.api.fileAddress
import fleet.frontend.Host
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType
import fleet.frontend.ui.components.ActionMenuItem
import fleet.kernel.Kernel
import fleet.navigation.frontend.api.DiffLocation
import fleet.navigation.frontend.api.DiffSideLocation
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.io.TempDir

class DiffTwoFilesTest {
  @Test
  fun filesTreeMenuItemOpensDiffOfTwoFiles(@TempDir dir: Path) {
    Host.loadPlugin(DiffPlugin::class.java.name)
    val (a, b) = listOf("a.txt" to "x\ny\n", "b.txt" to "x\nz\n").map { (n, t) -> fileAddress(dir.resolve(n).apply { writeText(t) }) }
    // Sets the selected files on the screen data, runs the only menu item, which must report
    // success, and waits for the kernel.
    fun performMenuItem(vararg files: FileAddress) {
      Host.screen.data[FleetDataKeys.files] = files.map { ContextFile(it, ContextFileType.File) }
      assertTrue((Host.filesTreeMenuItems().single() as ActionMenuItem).perform())
      Kernel.awaitIdle()
    }
    performMenuItem(a)
    assertTrue(Host.views.isEmpty())
    performMenuItem(a, b)
    val view = Host.views.single()
    // The location holds both files in selection order, and its title joins their names.
    assertEquals(DiffLocation("a.txt - b.txt", DiffSideLocation.File(a), DiffSideLocation.File(b)), view.currentLocation!!())
    val screen = Host.render(view)
    assertTrue(screen.find("a.txt") != null && screen.find("b.txt") != null, screen.print())
  }
}
