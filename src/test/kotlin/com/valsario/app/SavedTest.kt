/*
 * Checks the Saved screen: favourites set through WebApi listed with a count, hearts that remove
 * and add one, signed-out users sent to login, the empty state's Browse Listings, and an error
 * with Retry while StandIns is stopped.
 */
package com.valsario.app

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import com.valsario.app.data.WebApi
import com.valsario.stubs.StandIns
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** Saved listings: favourites from the backend, the heart that removes one, empty and error states. */
class SavedTest : AppTest() {
    @Test fun listsFavouritesAndHeartRemovesOne() {
        val token = signUp()
        // Set before launch, so the screen's first load already holds two.
        runBlocking { WebApi.setFavorite(token, "l1", true); WebApi.setFavorite(token, "l3", true) }
        launch()
        click("Saved")
        waitFor("❤️ Saved Listings (2)")
        waitFor("Sunny 2BHK Flat near Bus Stand")
        waitFor("Independent House with Garden")
        rule.onAllNodesWithContentDescription("Remove from saved")[0].performClick()
        waitFor("❤️ Saved Listings (1)")
    }

    @Test fun heartOnHomeSavesTheListing() {
        signUp()
        launch()
        waitFor("Sunny 2BHK Flat near Bus Stand")
        rule.onAllNodesWithContentDescription("Save this listing")[0].performClick()
        click("Saved")
        waitFor("❤️ Saved Listings (1)")
        waitFor("Sunny 2BHK Flat near Bus Stand")
    }

    @Test fun signedOutGoesToLoginAndNoneShowsBrowseListings() {
        launch()
        click("Saved")
        waitFor("Welcome back")
        signUp()
        // Back leaves login for home, so Saved is pressed again, now signed in.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        click("Saved")
        // A new user has no favourites, so the empty state offers this button.
        click("Browse Listings")
        waitFor("Page 1 of 2")
    }

    @Test fun standInDownShowsErrorThenRetryLoads() {
        signUp()
        launch()
        // Home has to finish loading before the server stops, or its own load would fail instead.
        waitFor("Saved")
        StandIns.stop()
        click("Saved")
        waitFor("Could not load saved listings.")
        StandIns.start()
        click("Retry")
        waitFor("❤️ Saved Listings (0)")
    }
}
