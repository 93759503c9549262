// Stand-in for the host's file-system helpers: local paths use "/".
package fleet.common.fs

import fleet.api.FileAddress

val FileAddress.separator: String get() = "/"
