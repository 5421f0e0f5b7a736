/*
 * Unit checks, with no app or server, of the rules behind the screens: Fmt's prices, mobile check,
 * WhatsApp link and relative time, and the helpers that build PostgREST filter groups.
 */
package com.valsario.app

import com.valsario.app.data.Fmt
import com.valsario.app.ui.home.PairJoinFormatter
import com.valsario.app.ui.home.PairPrefixFunction
import java.net.URLDecoder
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The formatting and filter rules the screens rest on. */
class RulesTest {
    @Test fun pricesTakeTheLargestUnitThatFits() {
        // 12,000,000 is 1.2 crore, 8,500,000 is 85 lakh and 45,000 is 45 thousand; amounts under a
        // thousand stay plain.
        assertEquals("₹1.2 Cr", Fmt.formatINR(12_000_000.0))
        assertEquals("₹85 Lakh", Fmt.formatINR(8_500_000.0))
        assertEquals("₹45 Thousand", Fmt.formatINR(45_000.0))
        assertEquals("₹999", Fmt.formatINR(999.0))
        assertEquals("—", Fmt.formatINR(null))
        assertEquals("₹1.25 Cr", Fmt.formatPrice(12_500_000.0))
        assertEquals("₹450", Fmt.formatPrice(450.0))
    }

    @Test fun mobileNumbersAreTenDigitsFromSixToNine() {
        assertTrue(Fmt.isValidMobile("9876543210"))
        // A valid number is ten digits starting with 6 to 9, so a leading 5 or only nine digits
        // fail.
        assertFalse(Fmt.isValidMobile("5876543210"))
        assertFalse(Fmt.isValidMobile("987654321"))
        assertFalse(Fmt.isValidMobile(null))
    }

    @Test fun whatsAppPrefersItsOwnNumberWithTheCountryCode() {
        // The third number wins over the second; its dash is dropped and 91 is put in front.
        val link = Fmt.waLink("Corner Shop", "9812345678", "91234-56780")
        assertTrue(link.startsWith("https://wa.me/919123456780?text="))
        assertTrue(URLDecoder.decode(link, "UTF-8").contains("\"Corner Shop\""))
    }

    @Test fun timeAgoClampsTheFutureAndRejectsBadDates() {
        // A time ten minutes ahead reads as just now rather than as a negative age.
        assertEquals("just now", Fmt.timeAgo(Instant.now().plusSeconds(600)))
        assertEquals("3 hr ago", Fmt.timeAgo(Instant.now().minusSeconds(3 * 3600 + 5)))
        assertEquals("—", Fmt.timeAgo("yesterday"))
    }

    @Test fun filterGroupsJoinEachFilterToItsColumn() {
        assertEquals("price.gte.1000000,price.lt.5000000", PairJoinFormatter("price" to listOf("gte.1000000", "lt.5000000")))
        // The key goes in front of the parenthesised text, and an empty list adds nothing.
        assertEquals("or(a.eq.1,b.eq.2)", PairPrefixFunction("or" to emptyList())("(a.eq.1,b.eq.2)"))
    }
}
