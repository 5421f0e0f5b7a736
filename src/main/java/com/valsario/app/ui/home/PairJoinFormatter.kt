/*
 * Turns one key-to-filters pair into a comma-joined string, with PairPrefixFunction prefixing each
 * filter with the key.
 */
package com.valsario.app.ui.home

object PairJoinFormatter : (Pair<String, List<String>>) -> CharSequence {
  override fun invoke(entry: Pair<String, List<String>>): CharSequence {
    // An empty filter list yields an empty string.
    return entry.second.joinToString(separator = ",", transform = PairPrefixFunction(entry))
  }
}
