/*
 * Turns prices, timestamps and listing codes into display text, and builds WhatsApp links. The
 * price formatters check thresholds from largest to smallest, divide by the matching unit and
 * format the result. Amounts below a thousand go to the private digit helpers. The string form of
 * timeAgo parses ISO text and then hands off to the Instant overload. Both link builders
 * percent-encode their message with URLEncoder.
 */
package com.valsario.app.data

import java.net.URLEncoder
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import kotlin.math.abs

/** Formatting + link helpers. */
object Fmt {

    /** "₹85 Lakh", "₹1.2 Cr", "₹45 Thousand" — Indian numbering, one decimal. */
    fun formatINR(price: Double?): String {
        // Null and NaN both show as a dash, and negative amounts fall through to the else branch,
        // which groups them with a leading minus.
        if (price == null || price.isNaN()) return "—"
        return when {
            price >= 10_000_000 -> "₹${trimOneDecimal(price / 10_000_000)} Cr"
            // Example: 8,500,000 / 100,000 = 85.0, which formats as "85.0" and is trimmed to "₹85
            // Lakh".
            price >= 100_000 -> "₹${trimOneDecimal(price / 100_000)} Lakh"
            price >= 1_000 -> "₹${trimOneDecimal(price / 1_000)} Thousand"
            else -> "₹${indianGrouping(price.toLong())}"
        }
    }

    /** Compact form: "₹1.25 Cr", "₹85.5 L", "₹45.0k". */
    fun formatPrice(price: Double?): String {
        if (price == null || price.isNaN()) return "—"
        return when {
            // Crore always shows two decimals, so 12,500,000 becomes "₹1.25 Cr".
            price >= 10_000_000 -> "₹" + String.format(Locale.US, "%.2f", price / 10_000_000) + " Cr"
            price >= 100_000 -> "₹" + String.format(Locale.US, "%.1f", price / 100_000) + " L"
            // Unlike formatINR, the ".0" is kept here, so 45,000 gives "₹45.0k".
            price >= 1_000 -> "₹" + String.format(Locale.US, "%.1f", price / 1_000) + "k"
            else -> "₹" + compactNumber(price)
        }
    }

    /** "5 min ago", "3 hr ago", "2 days ago", then d/m/yyyy. */
    fun timeAgo(iso: String): String {
        // Text that cannot be parsed gives a dash instead of throwing.
        val instant = runCatching { Instant.parse(iso) }.getOrNull() ?: return "—"
        return timeAgo(instant)
    }

    fun timeAgo(instant: Instant): String {
        // Future instants are clamped to zero, so they read "just now".
        val secs = Duration.between(instant, Instant.now()).seconds.coerceAtLeast(0)
        return when {
            secs < 60 -> "just now"
            secs < 3600 -> "${secs / 60} min ago"
            secs < 86400 -> "${secs / 3600} hr ago"
            // 2,592,000 seconds is 30 days, and integer division truncates, so 7,199 seconds reads
            // "1 hr ago".
            secs < 2_592_000 -> "${secs / 86400} days ago"
            else -> {
                // Older dates use the device's default time zone and are printed as day/month/year
                // without zero padding.
                val d = instant.atZone(ZoneId.systemDefault())
                "${d.dayOfMonth}/${d.monthValue}/${d.year}"
            }
        }
    }

    /**
     * Matching ignores case, and an unknown category keeps its text with only the first character
     * uppercased.
     */
    fun categoryLabel(category: String): String = when (category.lowercase(Locale.US)) {
        "flat" -> "Flat"
        "house" -> "House"
        "shop" -> "Shop"
        "plot" -> "Plot"
        else -> category.replaceFirstChar { it.uppercase(Locale.US) }
    }

    /**
     * Unknown intents are returned unchanged.
     */
    fun intentLabel(intent: String): String = when (intent.lowercase(Locale.US)) {
        "rent" -> "For Rent"
        "lease" -> "Lease"
        "sell" -> "For Sale"
        "buy" -> "Wanted"
        else -> intent
    }

    /**
     * A null unit gives an empty string.
     */
    fun unitLabel(unit: String?): String = when (unit?.lowercase(Locale.US)) {
        "sqft" -> "sq.ft"
        "sqyd" -> "sq.yd"
        "bigha" -> "bigha"
        else -> unit.orEmpty()
    }

    // ── Links ──

    fun waLink(title: String, phone: String?, whatsapp: String?): String {
        // Non-digits are stripped, and the whatsapp number takes precedence over phone.
        val number = (whatsapp ?: phone ?: "").filter { it.isDigit() }
        val msg = "Hello! I saw your listing on ValsaRio: \"$title\". I would like to talk about it."
        // The country code 91 is prepended to whatever digits remain.
        return "https://wa.me/91$number?text=" + URLEncoder.encode(msg, "UTF-8")
    }

    /** wa.me link (no number) prefilled with the listing link + details, so WhatsApp's
     *  chat-picker shows the message and lets the user choose a recipient. */
    fun shareLink(title: String, priceText: String, listingId: String): String {
        val base = "https://property-site.example".trimEnd('/')
        val detailUrl = "$base/listing/$listingId"
        val msg = "$title — $priceText\nSee it on ValsaRio: $detailUrl"
        return "https://wa.me/?text=" + URLEncoder.encode(msg, "UTF-8")
    }

    /** 10-digit Indian mobile, starts 6–9. */
    fun isValidMobile(number: String?): Boolean =
        number != null && Regex("^[6-9]\\d{9}$").matches(number)

    // ── internals ──

    /** "85.0" → "85", "85.5" → "85.5". */
    private fun trimOneDecimal(value: Double): String =
        String.format(Locale.US, "%.1f", value).removeSuffix(".0")

    /** Indian grouping: last 3 digits, then pairs — 12,34,567 style. */
    private fun indianGrouping(n: Long): String {
        // Trace: 1234567 takes "567", then "34", leaves "12", and joins as "12,34,567".
        val sign = if (n < 0) "-" else ""
        val digits = abs(n).toString()
        if (digits.length <= 3) return sign + digits
        val parts = ArrayDeque<String>()
        var rest = digits
        parts.addFirst(rest.takeLast(3)); rest = rest.dropLast(3)
        while (rest.length > 2) {
            parts.addFirst(rest.takeLast(2)); rest = rest.dropLast(2)
        }
        if (rest.isNotEmpty()) parts.addFirst(rest)
        return sign + parts.joinToString(",")
    }

    /**
     * Whole finite values print without decimals, so 500.0 gives "500", while 499.75 gives
     * "499.8".
     */
    private fun compactNumber(value: Double): String =
        if (value == kotlin.math.floor(value) && !value.isInfinite())
            value.toLong().toString() else trimOneDecimal(value)
}
