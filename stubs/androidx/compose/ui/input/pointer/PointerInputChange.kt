// Stands in for the host's pointer event: a click on the text screen carries no position.
package androidx.compose.ui.input.pointer

class PointerInputChange
