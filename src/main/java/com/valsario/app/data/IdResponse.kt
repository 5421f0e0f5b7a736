/*
 * Serializable response holding one id, empty when the field is absent.
 */
package com.valsario.app.data

import kotlinx.serialization.Serializable

@Serializable
data class IdResponse(val id: String = "")
