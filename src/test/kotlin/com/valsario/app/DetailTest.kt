/*
 * Drives the listing detail screen against the StandIns server: each test opens a seeded listing
 * from home by its title, then checks the view counter, the save heart, reporting, and the intents
 * that Call, WhatsApp and Share start, reading StandIns' stored rows as well as the screen.
 */
package com.valsario.app

import android.content.Intent
import androidx.compose.ui.test.performTextInput
import com.valsario.app.data.WebApi
import com.valsario.stubs.StandIns
import com.valsario.stubs.str
import java.net.URLDecoder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The listing detail: facts, the counted view, the heart, contact and share links, reports. */
class DetailTest : AppTest() {
    private fun open(title: String) { launch(); click(title) }

    @Test fun showsTitleAndPriceAndCountsOneView() {
        open("Sunny 2BHK Flat near Bus Stand")
        waitFor("₹35 Lakh  · Negotiable")
        waitFor("Sunny 2BHK Flat near Bus Stand")
        waitFor("13")
        // addView in StandIns adds one and returns the new total, so 13 both on screen and in the
        // stored row means exactly one view was posted on opening.
        assertEquals("13", StandIns.listing("l1")!!.str("views"))
    }

    @Test fun heartSignedOutOpensLoginAndSignedInSaves() {
        open("Independent House with Garden")
        click("🤍 Save")
        waitFor("Welcome back")
        val token = signUp()
        // Back returns from login to the detail, so the same heart is pressed again, now with a
        // session.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        click("🤍 Save")
        waitFor("❤️ Saved")
        // The save request may land after the heart turns red, so the backend is polled until it
        // holds this listing's id and nothing else.
        rule.waitUntil(10_000) { runBlocking { WebApi.getFavoriteIds(token) } == setOf("l3") }
    }

    @Test fun reportWithReasonReachesBackendThenThanks() {
        open("Corner Shop on Main Road")
        click("🚩 Report this listing")
        waitFor("Reason for reporting").performTextInput("Fake photos")
        click("Send report")
        waitFor("Thanks! We'll review this listing.")
        assertEquals(listOf("l2" to "Fake photos"), StandIns.reports.map { it.str("listing_id") to it.str("reason") })
    }

    @Test fun callWhatsAppAndShareStartIntentsWithTheListing() {
        open("Sunny 2BHK Flat near Bus Stand")
        click("📞 Call")
        // The dial link keeps the ten digits as given, while the WhatsApp link below gets 91 in
        // front.
        assertEquals("tel:9876543210", nextStarted()!!.dataString)
        click("WhatsApp")
        val wa = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, wa.action)
        assertTrue(wa.dataString!!.startsWith("https://wa.me/919876543210?text="))
        // The message is URL-encoded in the link, so it is decoded before looking for the quoted
        // title.
        assertTrue(URLDecoder.decode(wa.dataString, "UTF-8").contains("\"Sunny 2BHK Flat near Bus Stand\""))
        click("Share")
        val share = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, share.action)
        assertTrue(URLDecoder.decode(share.dataString, "UTF-8").contains("Sunny 2BHK Flat near Bus Stand — ₹35 Lakh"))
    }

    @Test fun callWithNoDialerStaysOnTheListing() {
        noAppForLinks()
        open("Sunny 2BHK Flat near Bus Stand")
        click("📞 Call")
        waitFor("₹35 Lakh  · Negotiable")
    }
}
