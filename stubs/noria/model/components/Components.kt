// Stands in for the host's component model types (scroll kinds, tree paths).
package noria.model.components

enum class ScrollKind { Smallest, Exact }

data class TreePath(val items: List<Any?>)
