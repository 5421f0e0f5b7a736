/*
 * Reports a listing view to the web API and ignores any failure.
 */
package com.valsario.app.ui.detail

import com.valsario.app.data.WebApi

suspend fun trackListingView(listingId: String) {
    runCatching { WebApi.trackView(listingId) }
}
