package com.valsario.app.data

import kotlinx.serialization.Serializable

/**
 * The default lets a body without "ids" decode to an empty list.
 */
@Serializable
data class IdsResponse(val ids: List<String> = emptyList())
