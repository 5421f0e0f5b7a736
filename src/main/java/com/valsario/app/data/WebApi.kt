package com.valsario.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Listing / auth / account endpoints on the web backend.
 * Writes and photo upload go through the web's authenticated routes.
 */
object WebApi {
    private val http = OkHttpClient()
    /**
     * ignoreUnknownKeys lets replies carry fields the response classes don't declare without
     * failing decoding.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true }
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    /**
     * trimEnd('/') stops paths appended as "$base/api/..." from gaining a double slash. The base
     * URL is a setting (system property "valsario.web.url").
     */
    private val base: String
        get() = System.getProperty("valsario.web.url", "https://listings-backend.example").trimEnd('/')

    /**
     * runCatching turns an unparseable error body into null, so the generic message is used
     * instead of a decoding exception.
     */
    private fun errorMessage(body: String, code: Int): String =
        runCatching { json.decodeFromString<ErrorResponse>(body).error }
            .getOrNull()?.takeIf { it.isNotBlank() } ?: "Request failed ($code)"

    private fun bearer(token: String) = "Bearer $token"

    /**
     * The blocking OkHttp call runs on Dispatchers.IO, so callers on the main thread don't block.
     * use closes the response once its body has been read.
     */
    private suspend fun execute(request: Request): String = withContext(Dispatchers.IO) {
        http.newCall(request).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            // A non-2xx reply throws ApiException with the server's "error" text, or "Request
            // failed (code)" when the body isn't that shape or the text is blank. For example, a
            // 404 with an empty body gives "Request failed (404)".
            if (!resp.isSuccessful) throw ApiException(errorMessage(body, resp.code))
            body
        }
    }

    /** Upload a compressed photo; returns its public URL. */
    suspend fun uploadPhoto(bytes: ByteArray, filename: String): String {
        val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", filename, bytes.toRequestBody("image/jpeg".toMediaType()))
            .build()
        val req = Request.Builder().url("$base/api/upload").post(multipart).build()
        val body = execute(req)
        val url = json.decodeFromString<UrlResponse>(body).url
        // A successful reply with a blank url is still treated as a failed upload.
        if (url.isBlank()) throw ApiException("Photo upload failed. Please try again.")
        return url
    }

    /** Public per-detail-open view count; fire-and-forget (failures ignored). */
    suspend fun trackView(listingId: String) {
        // Every exception, including ApiException for non-2xx replies, is swallowed, so a failed
        // view count never reaches the caller.
        try {
            val req = Request.Builder()
                .url("$base/api/listings/$listingId/view")
                .post(ByteArray(0).toRequestBody())
                .build()
            execute(req)
        } catch (e: Exception) {
        }
    }

    /** Create a listing. Returns the new id. */
    suspend fun createListing(token: String, body: Map<String, Any?>): String {
        // Convert each map value to a JsonElement.
        val obj = buildJsonObject { for ((k, v) in body) put(k, toJsonElement(v)) }
        val req = Request.Builder()
            .url("$base/api/listings")
            .header("Authorization", bearer(token))
            .post(json.encodeToString(JsonObject.serializer(), obj).toRequestBody(jsonMedia))
            .build()
        val resp = execute(req)
        // A successful reply with a blank id throws instead of returning an empty id.
        return json.decodeFromString<IdResponse>(resp).id
            .ifBlank { throw ApiException("Could not create the listing. Please try again.") }
    }

    /** Report a listing. */
    suspend fun sendReport(listingId: String, reason: String) {
        val obj = buildJsonObject {
            put("listing_id", listingId)
            put("reason", reason)
        }
        // No Authorization header is set, so reports are sent without a session token.
        val req = Request.Builder()
            .url("$base/api/reports")
            .post(json.encodeToString(JsonObject.serializer(), obj).toRequestBody(jsonMedia))
            .build()
        execute(req)
    }

    /** Resolve a phone number to its account's login email. */
    suspend fun resolveEmailForPhone(phone: String): String {
        val obj = buildJsonObject { put("phone", phone) }
        val req = Request.Builder()
            .url("$base/api/auth/phone-login")
            .post(json.encodeToString(JsonObject.serializer(), obj).toRequestBody(jsonMedia))
            .build()
        val resp = execute(req)
        // A blank email in a successful reply means no account matched the phone number.
        return json.decodeFromString<EmailResponse>(resp).email
            .ifBlank { throw ApiException("No account found with this phone number.") }
    }

    // ── Favorites ────────────

    /** Ids of the signed-in user's saved listings. */
    suspend fun getFavoriteIds(token: String): Set<String> {
        val req = Request.Builder()
            .url("$base/api/favorites/ids")
            .header("Authorization", bearer(token))
            .get()
            .build()
        val resp = execute(req)
        // toSet drops duplicate ids.
        return json.decodeFromString<IdsResponse>(resp).ids.toSet()
    }

    /** Full listing objects for the signed-in user's favorites. */
    suspend fun getFavorites(token: String): List<Listing> {
        val req = Request.Builder()
            .url("$base/api/favorites")
            .header("Authorization", bearer(token))
            .get()
            .build()
        val resp = execute(req)
        return json.decodeFromString<ListingsResponse>(resp).listings
    }

    /** Add (fav=true, POST) or remove (fav=false, DELETE) a favorite. Session bearer auth. */
    suspend fun setFavorite(token: String, listingId: String, fav: Boolean) {
        // Adding sends the id in a JSON body. Removing sends it as a query parameter on a DELETE
        // with no body.
        val req = if (fav) {
            val obj = buildJsonObject { put("listing_id", listingId) }
            Request.Builder()
                .url("$base/api/favorites")
                .header("Authorization", bearer(token))
                .post(json.encodeToString(JsonObject.serializer(), obj).toRequestBody(jsonMedia))
                .build()
        } else {
            Request.Builder()
                .url("$base/api/favorites?listing_id=$listingId")
                .header("Authorization", bearer(token))
                .delete()
                .build()
        }
        execute(req)
    }

    // ── My listings ───────────────────

    /** The signed-in user's own listings. GET /api/user/listings. */
    suspend fun getMyListings(token: String): List<Listing> {
        val req = Request.Builder()
            .url("$base/api/user/listings")
            .header("Authorization", bearer(token))
            .get()
            .build()
        val resp = execute(req)
        return json.decodeFromString<ListingsResponse>(resp).listings
    }

    /** Delete one of the signed-in user's listings. DELETE /api/user/listings?id=. */
    suspend fun deleteMyListing(token: String, id: String) {
        val req = Request.Builder()
            .url("$base/api/user/listings?id=$id")
            .header("Authorization", bearer(token))
            .delete()
            .build()
        execute(req)
    }
}
