/*
 * Builds a directory tree of changed files under a worktree, and defines the horizontal indent for
 * each tree level.
 */
package fleet.diff.frontend

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.times
import fleet.api.FileAddress
import fleet.api.relativePath
import fleet.api.resolveChild
import noria.ClosureContext
import noria.ui.components.tree.defaultTreeXOffsetStep

val defaultChangesTreeXOffset: ClosureContext.(Int) -> Dp = { level -> level * defaultTreeXOffsetStep }

private fun buildChangesTree(worktree: FileAddress, files: List<ChangedItem>): ChangesTreeNode {
  val tree = ChangesTreeNode(worktree)
  files.forEach { file ->
    val path = file.fileAddress?.let { fileAddress ->
      relativePath(fileAddress, tree.path)
    } ?: return@forEach
    // Walks each path component except the last, creating any missing directory node, so parent
    // ends as the node that holds the file.
    val parent = path.dropLast(1).fold(tree) { node, component ->
      node.directories.getOrPut(component) { ChangesTreeNode(node.path.resolveChild(component)) }
    }
    // If two items share a path, the first one is kept.
    parent.files.putIfAbsent(path.last(), file)
  }
  return tree
}
