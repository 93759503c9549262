// Stand-in for the host's record of a cross-file undo/redo, created by a run or test.
package fleet.frontend.editor.undo

import com.jetbrains.rhizomedb.Entity

interface CrossFileNotificationInfoEntity : Entity {
  var caption: String
  var message: String
  var fullCaption: String
  var problems: List<String>
  var finished: Boolean
  var globalUndoLogRef: String
}
