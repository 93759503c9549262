// Stands in for the host's noria event handler scope.
package noria.ui.events

import noria.ClosureContext

interface HandlerScope : ClosureContext
