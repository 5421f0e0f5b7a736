/*
 * Wraps another listing comparator and breaks its ties by creation time, newest first, so the
 * wrapped ordering always decides first.
 */
package com.valsario.app.ui.home

import com.valsario.app.data.Listing

class CreatedAtDescendingThenComparator(private val previousComparator: Comparator<Listing>) :
    Comparator<Listing> {
  override fun compare(a: Listing, b: Listing): Int {
    val previousCompare = previousComparator.compare(a, b)
    if (previousCompare != 0) {
      return previousCompare
    }

    // Arguments are swapped so a later createdAt sorts earlier.
    return compareValues(b.createdAt, a.createdAt)
  }
}
