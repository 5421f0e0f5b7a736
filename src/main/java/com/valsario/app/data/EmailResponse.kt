/*
 * A serializable response holding one email; an absent field decodes as empty.
 */
package com.valsario.app.data

import kotlinx.serialization.Serializable

@Serializable
data class EmailResponse(val email: String = "")
