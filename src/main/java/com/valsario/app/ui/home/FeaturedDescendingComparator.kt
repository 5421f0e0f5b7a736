/*
 * Puts featured listings ahead of non-featured ones, returning 0 for equal flags so a wrapping
 * comparator can settle ties.
 */
package com.valsario.app.ui.home

import com.valsario.app.data.Listing

class FeaturedDescendingComparator : Comparator<Listing> {
  override fun compare(a: Listing, b: Listing): Int {
    if (a.featured != b.featured) {
      return if (a.featured) -1 else 1
    }

    return 0
  }
}
