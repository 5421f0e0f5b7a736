package com.valsario.app.data

import kotlinx.serialization.Serializable

/**
 * The default lets a body without "url" decode to an empty string.
 */
@Serializable
data class UrlResponse(val url: String = "")
