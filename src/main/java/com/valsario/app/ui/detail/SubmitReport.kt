/*
 * Sends a report for a listing and records the outcome in a shared integer state.
 */
package com.valsario.app.ui.detail

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.valsario.app.data.Listing
import com.valsario.app.data.WebApi

suspend fun submitReport(listing: Listing, reportReason: MutableState<String>, reportState: MutableIntState) {
    // A successful send writes 3; any thrown failure writes 1.
    reportState.intValue = if (runCatching { WebApi.sendReport(listing.id, reportReason.value) }.isSuccess) 3 else 1
}
