/*
 * Calls WebApi directly against StandIns, with no UI: the phone lookup behind log-in, adding and
 * removing a favourite, and how non-2xx replies become ApiException messages. failure() requires
 * its call to throw ApiException and returns that message.
 */
package com.valsario.app

import com.valsario.app.data.ApiException
import com.valsario.app.data.WebApi
import com.valsario.stubs.StandIns
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** WebApi against the backend stand-in: phone log-in lookup, favourites, and error replies. */
class WebApiTest : AppTest() {
    private fun failure(call: suspend () -> Unit) = assertThrows(ApiException::class.java) { runBlocking { call() } }.message

    @Test fun phoneResolvesToTheSignedUpEmail() {
        signUp(email = "ravi@example.com", phone = "+919876543210")
        // Only digits are kept and the last ten compared, so the spaced and dashed form finds the
        // stored number.
        assertEquals("ravi@example.com", runBlocking { WebApi.resolveEmailForPhone("+91 98765-43210") })
        assertEquals("No account found with this phone number.", failure { WebApi.resolveEmailForPhone("9000000000") })
    }

    @Test fun favouriteIsListedUntilRemoved() = runBlocking {
        val token = signUp()
        WebApi.setFavorite(token, "l4", true)
        assertEquals(setOf("l4"), WebApi.getFavoriteIds(token))
        assertEquals(listOf("Residential Plot, East Facing"), WebApi.getFavorites(token).map { it.title })
        WebApi.setFavorite(token, "l4", false)
        assertEquals(emptySet<String>(), WebApi.getFavoriteIds(token))
        assertEquals(0, WebApi.getFavorites(token).size)
    }

    @Test fun non2xxRaisesTheServerErrorOrTheStatus() {
        // An unknown token gets StandIns' 401 with its error text.
        assertEquals("Unauthorized", failure { WebApi.getFavoriteIds("not-a-session") })
        System.setProperty("valsario.web.url", StandIns.base + "/elsewhere")
        // The moved base URL matches no route, and StandIns' empty 404 body leaves the status as
        // the message.
        assertEquals("Request failed (404)", failure { WebApi.resolveEmailForPhone("9876543210") })
    }
}
