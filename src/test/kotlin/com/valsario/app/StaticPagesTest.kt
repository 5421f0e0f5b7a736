/*
 * Visits each footer page and comes back with back, then checks that Contact's email button starts
 * an ACTION_VIEW mailto: intent, and that the Contact page stays open when no app takes links.
 */
package com.valsario.app

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test

/** The footer reaches each static page (StaticScreen), and Contact's button starts a mailto: intent. */
class StaticPagesTest : AppTest() {
    @Test fun footerOpensEachPageAndContactSendsMail() {
        launch()
        for ((link, title) in listOf("About" to "About Us", "Contact" to "Contact Us", "Privacy" to "Privacy Policy", "Terms" to "Terms of Service")) {
            click(link)
            waitFor(title)
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        }
        click("Contact")
        click("Send an email")
        val intent = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("mailto:support@valsario.example", intent.dataString)
    }

    @Test fun contactWithNoMailAppStaysOpen() {
        noAppForLinks()
        launch()
        click("Contact")
        click("Send an email")
        // The address is a second link with nowhere to go; the title still showing means neither
        // press left the page.
        click("support@valsario.example")
        waitFor("Contact Us")
    }
}
