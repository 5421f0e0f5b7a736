package com.valsario.app.ui.home

class PairPrefixFunction(private val pair: Pair<String, List<String>>) :
    (String) -> CharSequence {
  override fun invoke(filter: String): CharSequence {
    // Parenthesized logical groups are appended without a dot separator.
    val isLogicalOperator = filter.startsWith("(") && filter.endsWith(")")
    // With first "p", filter "a" becomes "p.a" and "(a)" becomes "p(a)".
    return pair.first + (if (isLogicalOperator) "" else ".") + filter
  }
}
