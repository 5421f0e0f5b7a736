/*
 * A serializable error response with one message; an absent field decodes as empty.
 */
package com.valsario.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(val error: String = "")
