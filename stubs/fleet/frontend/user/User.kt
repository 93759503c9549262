// Stand-in for the host's signed-in user: one local user.
package fleet.frontend.user

import fleet.util.UID

class User(val uid: UID)

private val localUser = User(UID("local-user"))

fun currentUser(): User = localUser
