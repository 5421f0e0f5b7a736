/*
 * Checks home against the seeded listings: their order down page one, moving between the two
 * pages, a price chip narrowing the list, the empty state, and an error with Retry while StandIns
 * is stopped.
 */
package com.valsario.app

import android.os.Looper
import androidx.compose.ui.test.performScrollTo
import com.valsario.stubs.StandIns
import com.valsario.stubs.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import java.time.Duration
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Home: seeded listings featured first then newest, pages, price chips and the empty state. */
class HomeTest : AppTest() {
    /**
     * The six first-page titles in the order they must appear, top to bottom.
     */
    private val pageOne = listOf("Sunny 2BHK Flat near Bus Stand", "Independent House with Garden", "Wanted: 2BHK near College",
        "Residential Plot, East Facing", "Corner Shop on Main Road", "3BHK Flat for Rent")

    /**
     * A chip may sit outside the visible part of its row, so it is scrolled into view before the
     * click.
     */
    private fun chip(label: String) { waitFor(label).performScrollTo(); click(label) }

    @Test fun listsFeaturedFirstThenNewest() {
        launch()
        val tops = pageOne.map { waitFor(it).fetchSemanticsNode().boundsInRoot.top }
        // The list of tops equals its sorted copy only if the titles stand in exactly this order
        // down the page.
        assertEquals(tops.sorted(), tops)
        assertTrue(gone("Farm Land 5 Bigha"))
    }

    @Test fun nextAndPrevMoveBetweenPages() {
        launch()
        click("Next ›")
        waitFor("Page 2 of 2")
        waitFor("Office Space on Lease")
        waitFor("Farm Land 5 Bigha")
        assertTrue(gone(pageOne[0]))
        click("‹ Prev")
        waitFor("Page 1 of 2")
        waitFor(pageOne[0])
    }

    @Test fun priceChipShowsOnlyItsRangeFromPageOne() {
        launch()
        click("Next ›")
        waitFor("Page 2 of 2")
        // A chip chosen while on page 2 must bring the list back to page 1.
        chip("₹10 L – 50 L")
        waitFor("Page 1 of 1")
        // Waited for, because the old list stays on screen until the filtered reply replaces it.
        rule.waitUntil(10_000) { gone("Independent House with Garden") }
        for (title in listOf("Sunny 2BHK Flat near Bus Stand", "Wanted: 2BHK near College", "Residential Plot, East Facing")) waitFor(title)
        assertTrue(listOf("Corner Shop on Main Road", "Farm Land 5 Bigha", "Office Space on Lease").all(::gone))
    }

    @Test fun filterMatchingNothingShowsEmptyStateAndItsPostButton() {
        // With l6 removed, no seeded listing is above 1 crore, so the chip matches nothing.
        StandIns.listings.removeAll { it.str("id") == "l6" }
        launch()
        chip("Above ₹1 Cr")
        waitFor("No listings match these filters")
        click("+ Post a listing")
        waitFor("Welcome back")
    }

    @Test fun loadFailureShowsRetryThatLoadsOnceBack() {
        StandIns.stop()
        launch()
        // supabase-kt retries a failed request after delays on the main looper: let its clock run.
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); !gone("Could not load listings.") }
        StandIns.start()
        click("Retry")
        waitFor(pageOne[0])
    }
}
