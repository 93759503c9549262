// Stand-in for the host program's start: loads the plug-in class on the current folder, opens a diff of the two
// files named on the command line, waits until idle and prints the screen.
package fleet.frontend

import fleet.api.name
import fleet.api.toPath
import fleet.frontend.navigation.openInNewTab
import fleet.kernel.Kernel
import fleet.navigation.frontend.api.DiffLocation
import fleet.navigation.frontend.api.DiffSideLocation
import fleet.navigation.frontend.api.diffTabTypeId
import java.nio.file.Files
import kotlin.system.exitProcess

/** The plug-in class the host loads, by name: the host does not import the project. */
const val PLUGIN_CLASS = "fleet.diff.frontend.DiffPlugin"

fun main(args: Array<String>) {
  if (args.size != 2) {
    System.err.println("usage: <left file> <right file>")
    exitProcess(2)
  }
  Host.loadPlugin(PLUGIN_CLASS)
  val (left, right) = args.map { DiffSideLocation.File(Host.file(it)) }
  val view = Kernel.run { openInNewTab(diffTabTypeId, DiffLocation("${left.address.name} - ${right.address.name}", left, right)) }
  if (view == null) {
    println("No tab opened: cannot read ${args.filterNot { Files.isReadable(Host.file(it).toPath()) }.joinToString()}")
    exitProcess(1)
  }
  Kernel.awaitIdle()
  print(Host.render(view).print())
}
