/*
 * Covers posting a listing from the Post form with one photo, the form's phone check, and the
 * dashboard's own listings with Delete. Each test signs up first, and results are checked on
 * screen and in StandIns' listings, uploads and owner map. fillForm opens the form and fills the
 * four typed fields, leaving photos and submit to the caller.
 */
package com.valsario.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextInput
import com.valsario.app.data.WebApi
import com.valsario.stubs.StandIns
import com.valsario.stubs.str
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Posting a listing with a photo, the phone check, and the dashboard's own listings and delete. */
class PostAndDashboardTest : AppTest() {
    private fun fillForm(phone: String) {
        click("Post")
        waitFor("Title").performTextInput("Lake View Villa")
        waitFor("Price (₹)").performTextInput("9000000")
        waitFor("Location").performTextInput("Lake Road")
        waitFor("Phone (10 digits)").performTextInput(phone)
    }

    @Test fun postedListingWithPhotoShowsInDetailHomeAndDashboard() {
        signUp()
        launch()
        fillForm("9876501234")
        click("📷 Add photos (0)")
        // A temp copy of a seed image, so the app can read it back through a file URI.
        val photo = File.createTempFile("pick", ".png").apply { writeBytes(File("stubs/photos/seed-flat.png").readBytes()) }
        // No picker runs under Robolectric, so the intent the app started for a result is answered
        // here with RESULT_OK and the file's URI.
        scenario.onActivity {
            val shadow = shadowOf(it)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        click("📷 Add photos (1)")
        click("Post listing")
        waitFor("₹90 Lakh")
        val posted = StandIns.listings.single { it.str("title") == "Lake View Villa" }
        val url = posted["photo_urls"]!!.jsonArray.single().jsonPrimitive.content
        // The stored URL must point at the upload route and name a file StandIns holds, which
        // shows the photo was uploaded before the listing was created.
        assertTrue(url.startsWith(StandIns.base + "/uploads/") && StandIns.uploads.containsKey(url.substringAfterLast('/')))
        rule.onNodeWithContentDescription("Photo 1 of 1").assertExists()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("Lake View Villa")
        click("Dashboard")
        waitFor("📋 My Listings (1)")
        waitFor("Lake View Villa")
    }

    @Test fun invalidPhoneShowsMessageAndPostsNothing() {
        signUp()
        launch()
        fillForm("12345")
        click("Post listing")
        waitFor("Please enter a valid 10-digit mobile number.")
        // Still 8 rows means the bad number stopped the create request.
        assertEquals(8, StandIns.listings.size)
    }

    @Test fun deleteOnDashboardRemovesTheListing() {
        val token = signUp()
        // Created straight through WebApi so the dashboard starts with one owned listing; the
        // returned id is checked at the end.
        val id = runBlocking {
            WebApi.createListing(token, mapOf("title" to "Mine to delete", "category" to "flat", "intent" to "rent",
                "location_text" to "Civil Lines", "price" to 12000, "photo_urls" to emptyList<String>()))
        }
        launch()
        click("Dashboard")
        waitFor("Mine to delete")
        click("Delete")
        waitFor("📋 My Listings (0)")
        assertTrue(StandIns.listing(id) == null)
    }
}
