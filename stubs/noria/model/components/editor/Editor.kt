// Stands in for the host's editor model types: markup keys are named values.
package noria.model.components.editor

interface MarkupData

data class TextAttributesKey(val name: String) : MarkupData {
  override fun toString() = name
}

enum class RenderLineNumbers { On }
