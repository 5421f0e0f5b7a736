// Stand-in for the two servers the app talks to and that can't be had here: Supabase (GoTrue auth
// under /auth/v1, PostgREST reads of the listings table under /rest/v1) and the app's web backend
// (WebApi's /api routes). One in-memory HTTP server on 127.0.0.1, seeded from stubs/listings.json
// and stubs/photos/. start() points the app's settings (system properties) at it.
package com.valsario.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StandInError(val code: Int, message: String, val errorCode: String? = null) : Exception(message)

object StandIns {
    class User(val id: String, val email: String, val password: String?, val metadata: JsonObject)

    val users = mutableListOf<User>()
    private val sessions = mutableMapOf<String, User>()
    val listings = mutableListOf<JsonObject>()
    val owners = mutableMapOf<String, String>()
    val favorites = mutableMapOf<String, MutableSet<String>>()
    val reports = mutableListOf<JsonObject>()
    val uploads = mutableMapOf<String, ByteArray>()
    private var server: HttpServer? = null
    var port = 0
        private set
    val base get() = "http://127.0.0.1:$port"

    /** Starts the server (once; again after [stop], on the same port) and points the app at it. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            s.createContext("/") { ex -> synchronized(this) { handle(ex) } }
            s.start()
            server = s
            if (port == 0) {
                port = s.address.port
                reset()
            }
        }
        System.setProperty("valsario.supabase.url", base)
        System.setProperty("valsario.supabase.key", "stand-in-anon-key")
        System.setProperty("valsario.web.url", base)
        return base
    }

    @Synchronized
    fun stop() { server?.stop(0); server = null }

    /** Forgets every user, session, favourite, report and upload, and reloads the seed data. */
    @Synchronized
    fun reset() {
        users.clear(); sessions.clear(); listings.clear(); owners.clear(); favorites.clear(); reports.clear(); uploads.clear()
        File("stubs/photos").listFiles()?.forEach { uploads[it.name] = it.readBytes() }
        for (item in Json.parseToJsonElement(File("stubs/listings.json").readText()).jsonArray) {
            val o = item.jsonObject
            val photos = o["photo_urls"]?.jsonArray.orEmpty().map { JsonPrimitive(base + it.jsonPrimitive.content) }
            listings += JsonObject(o + ("photo_urls" to JsonArray(photos)))
        }
    }

    fun listing(id: String) = listings.firstOrNull { it.str("id") == id }

    // ── auth ──

    /** A JWT-shaped token (the format GoTrue and Google use) carrying [claims]; not signed. */
    fun jwt(claims: JsonObject): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        return listOf("""{"alg":"none","typ":"JWT"}""", claims.toString()).joinToString(".") {
            enc.encodeToString(it.toByteArray())
        } + ".stand-in"
    }

    private fun jwtClaims(token: String): JsonObject? = runCatching {
        Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(token.split(".")[1]))).jsonObject
    }.getOrNull()

    private fun session(user: User): JsonObject {
        val exp = Instant.now().epochSecond + 3600
        val token = jwt(buildJsonObject {
            put("sub", user.id); put("email", user.email); put("role", "authenticated"); put("exp", exp)
            put("jti", UUID.randomUUID().toString())
        })
        sessions[token] = user
        return buildJsonObject {
            put("access_token", token); put("token_type", "bearer"); put("expires_in", 3600); put("expires_at", exp)
            // The refresh token is random and never stored, and token() has no refresh_token
            // grant, so a refresh gets a 400 here, while GoTrue issues a new session.
            put("refresh_token", UUID.randomUUID().toString()); put("user", userJson(user))
        }
    }

    private fun userJson(user: User) = buildJsonObject {
        put("id", user.id); put("aud", "authenticated"); put("role", "authenticated"); put("email", user.email)
        // app_metadata names the email provider even for users made by the id_token grant, and
        // created_at is the time of this reply rather than when the user was made, unlike GoTrue.
        put("user_metadata", user.metadata); put("app_metadata", buildJsonObject { put("provider", "email") })
        put("created_at", Instant.now().toString())
    }

    /**
     * A token passes only while it is in the sessions map; its exp claim is never checked, unlike
     * GoTrue, which rejects an expired JWT.
     */
    private fun userFor(ex: HttpExchange): User =
        sessions[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
            ?: throw StandInError(401, "Unauthorized", "bad_jwt")

    private fun signUp(body: JsonObject): JsonObject {
        val email = body.str("email").orEmpty().trim().lowercase()
        val password = body.str("password").orEmpty()
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email))
            throw StandInError(400, "Unable to validate email address: invalid format", "validation_failed")
        if (users.any { it.email == email }) throw StandInError(422, "User already registered", "user_already_exists")
        if (password.length < 6) throw StandInError(422, "Password should be at least 6 characters.", "validation_failed")
        val user = User(UUID.randomUUID().toString(), email, password, body["data"] as? JsonObject ?: JsonObject(emptyMap()))
        users += user
        return session(user)
    }

    private fun token(grantType: String?, body: JsonObject): JsonObject = when (grantType) {
        "password" -> {
            val email = body.str("email").orEmpty().trim().lowercase()
            val user = users.firstOrNull { it.email == email && it.password == body.str("password") }
                ?: throw StandInError(400, "Invalid login credentials", "invalid_credentials")
            session(user)
        }
        "id_token" -> {
            // The ID token's claims are read without checking its signature, issuer or audience,
            // all of which GoTrue verifies before it signs anyone in.
            val claims = jwtClaims(body.str("id_token").orEmpty())
            val email = claims?.str("email") ?: throw StandInError(400, "Bad ID token", "bad_jwt")
            val user = users.firstOrNull { it.email == email } ?: User(UUID.randomUUID().toString(), email, null,
                buildJsonObject { put("full_name", claims.str("name").orEmpty()) }).also { users += it }
            session(user)
        }
        else -> throw StandInError(400, "Unsupported grant type", "validation_failed")
    }

    // ── web backend ──

    private fun createListing(user: User, body: JsonObject): JsonObject {
        for (key in listOf("title", "category", "intent", "location_text"))
            if (body.str(key).isNullOrBlank()) throw StandInError(400, "Missing required field: $key")
        val id = UUID.randomUUID().toString()
        listings += JsonObject(body + mapOf("id" to JsonPrimitive(id), "created_at" to JsonPrimitive(Instant.now().toString()),
            "featured" to JsonPrimitive(false), "views" to JsonPrimitive(0), "status" to JsonPrimitive("active")))
        owners[id] = user.id
        return buildJsonObject { put("id", id) }
    }

    private fun addView(id: String): JsonObject {
        val i = listings.indexOfFirst { it.str("id") == id }.takeIf { it >= 0 } ?: throw StandInError(404, "Listing not found")
        val views = listings[i]["views"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
        listings[i] = JsonObject(listings[i] + ("views" to JsonPrimitive(views + 1)))
        return buildJsonObject { put("views", views + 1) }
    }

    private fun phoneLogin(body: JsonObject): JsonObject {
        val digits = body.str("phone").orEmpty().filter { it.isDigit() }.takeLast(10)
        val user = users.firstOrNull { u ->
            digits.length == 10 && u.metadata.str("phone").orEmpty().filter { it.isDigit() }.takeLast(10) == digits
        } ?: throw StandInError(404, "No account found with this phone number.")
        return buildJsonObject { put("email", user.email) }
    }

    /** Takes the "file" part of a multipart/form-data body and stores it. */
    private fun upload(ex: HttpExchange, body: ByteArray): JsonObject {
        val boundary = ex.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "")
        val text = String(body, Charsets.ISO_8859_1)
        val part = text.split("--$boundary").firstOrNull { it.contains("name=\"file\"") }
            ?: throw StandInError(400, "No file uploaded")
        val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        if (bytes.isEmpty()) throw StandInError(400, "No file uploaded")
        val name = UUID.randomUUID().toString() + ".jpg"
        uploads[name] = bytes
        return buildJsonObject { put("url", "$base/uploads/$name") }
    }

    private fun listingsOf(ids: Collection<String>) =
        buildJsonObject { put("listings", JsonArray(listings.filter { it.str("id") in ids })) }

    // ── routing ──

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.map {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val q = query.toMap()
        val raw = ex.requestBody.readBytes()
        val body by lazy { runCatching { Json.parseToJsonElement(String(raw)).jsonObject }.getOrDefault(JsonObject(emptyMap())) }
        try {
            if (path.startsWith("/uploads/") && ex.requestMethod == "GET") {
                val bytes = uploads[path.removePrefix("/uploads/")] ?: throw StandInError(404, "Not found")
                ex.responseHeaders.add("Content-Type", if (path.endsWith(".png")) "image/png" else "image/jpeg")
                return reply(ex, 200, bytes)
            }
            val result: JsonElement = when (ex.requestMethod + " " + path) {
                "POST /auth/v1/signup" -> signUp(body)
                "POST /auth/v1/token" -> token(q["grant_type"], body)
                "GET /auth/v1/user" -> userJson(userFor(ex))
                "POST /auth/v1/logout" -> { sessions.remove(ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")); JsonObject(emptyMap()) }
                "GET /rest/v1/listings" -> JsonArray(PostgrestQuery(query).apply(listings))
                "POST /api/upload" -> upload(ex, raw)
                "POST /api/listings" -> createListing(userFor(ex), body)
                "POST /api/reports" -> {
                    if (listing(body.str("listing_id").orEmpty()) == null) throw StandInError(404, "Listing not found")
                    reports += body; buildJsonObject { put("ok", true) }
                }
                "POST /api/auth/phone-login" -> phoneLogin(body)
                "GET /api/favorites/ids" -> buildJsonObject { put("ids", JsonArray(favorites[userFor(ex).id].orEmpty().map(::JsonPrimitive))) }
                "GET /api/favorites" -> listingsOf(favorites[userFor(ex).id].orEmpty())
                "POST /api/favorites" -> {
                    val id = body.str("listing_id").orEmpty()
                    if (listing(id) == null) throw StandInError(404, "Listing not found")
                    favorites.getOrPut(userFor(ex).id) { mutableSetOf() } += id; buildJsonObject { put("ok", true) }
                }
                "DELETE /api/favorites" -> { favorites[userFor(ex).id]?.remove(q["listing_id"]); buildJsonObject { put("ok", true) } }
                "GET /api/user/listings" -> { val u = userFor(ex); listingsOf(owners.filterValues { it == u.id }.keys) }
                "DELETE /api/user/listings" -> {
                    val id = q["id"].orEmpty()
                    if (owners[id] != userFor(ex).id) throw StandInError(404, "Listing not found")
                    listings.removeAll { it.str("id") == id }; owners.remove(id); favorites.values.forEach { it.remove(id) }
                    buildJsonObject { put("ok", true) }
                }
                else -> Regex("POST /api/listings/([^/]+)/view").matchEntire(ex.requestMethod + " " + path)
                    ?.let { addView(it.groupValues[1]) } ?: return reply(ex, 404, ByteArray(0))
            }
            replyJson(ex, 200, result)
        } catch (e: IllegalArgumentException) {
            // A bad filter gets the backend's error shape, not PostgREST's own error object with
            // code, message, details and hint.
            replyJson(ex, 400, buildJsonObject { put("error", e.message) })
        } catch (e: StandInError) {
            // GoTrue's error shape for /auth, the backend's {"error": …} for the rest.
            replyJson(ex, e.code, buildJsonObject {
                if (path.startsWith("/auth/")) { put("code", e.code); put("error_code", e.errorCode); put("msg", e.message) }
                else put("error", e.message)
            })
        }
    }

    private fun replyJson(ex: HttpExchange, code: Int, json: JsonElement) {
        ex.responseHeaders.add("Content-Type", "application/json")
        reply(ex, code, json.toString().toByteArray())
    }

    private fun reply(ex: HttpExchange, code: Int, bytes: ByteArray) {
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
