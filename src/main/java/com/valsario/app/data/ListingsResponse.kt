package com.valsario.app.data

import kotlinx.serialization.Serializable

/**
 * The default lets a body without "listings" decode to an empty list.
 */
@Serializable
data class ListingsResponse(val listings: List<Listing> = emptyList())
