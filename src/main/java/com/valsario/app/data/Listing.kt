/*
 * Holds one listing record as read from serialized data, with snake_case keys mapped to camelCase
 * properties.
 */
package com.valsario.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when id, title, category, intent, location_text or created_at is missing, because
 * only these have no default; any other key may be left out and takes its null, false, zero or
 * empty-list default.
 */
@Serializable
data class Listing(
    val id: String,
    val title: String,
    val price: Double? = null,
    val negotiable: Boolean = false,
    @SerialName("area_value") val areaValue: Double? = null,
    @SerialName("area_unit") val areaUnit: String? = null,
    val facing: String? = null,
    @SerialName("road_width") val roadWidth: String? = null,
    val description: String? = null,
    val category: String,
    val intent: String,
    @SerialName("location_text") val locationText: String,
    @SerialName("contact_name") val contactName: String? = null,
    val phone: String? = null,
    val whatsapp: String? = null,
    @SerialName("photo_urls") val photoUrls: List<String> = emptyList(),
    @SerialName("created_at") val createdAt: String,
    val featured: Boolean = false,
    val views: Int = 0,
    val status: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
)
