// Stands in for com.intellij.openapi.util.text.NaturalComparator: natural string order ("file2" before "file10").
package com.intellij.openapi.util.text

class NaturalComparator : Comparator<String> {
  override fun compare(a: String, b: String): Int {
    var i = 0
    var j = 0
    while (i < a.length && j < b.length) {
      if (a[i].isDigit() && b[j].isDigit()) {
        val ei = digitsEnd(a, i)
        val ej = digitsEnd(b, j)
        val na = a.substring(i, ei).trimStart('0')
        val nb = b.substring(j, ej).trimStart('0')
        val c = if (na.length != nb.length) na.length - nb.length else na.compareTo(nb)
        if (c != 0) return c
        i = ei
        j = ej
      } else {
        val c = a[i].lowercaseChar().compareTo(b[j].lowercaseChar())
        if (c != 0) return c
        i++
        j++
      }
    }
    return if (i < a.length || j < b.length) (a.length - i) - (b.length - j) else a.compareTo(b)
  }

  private fun digitsEnd(s: String, from: Int): Int {
    var k = from
    while (k < s.length && s[k].isDigit()) k++
    return k
  }

  companion object {
    @JvmField
    val INSTANCE = NaturalComparator()
  }
}
