/*
 * Shows fixed information pages (About, Contact, Privacy Policy and Terms) inside the app theme,
 * picking one from a string key. Every page passes its content to PageShell, which supplies the
 * scrolling frame, the width cap, the title, the subtitle and a white card; the page's content
 * runs in the card's ColumnScope. The small helpers (Section, Bullets, NumberedSteps) each add
 * their own trailing spacers, so the vertical spacing comes from the helpers rather than from the
 * pages. Mail actions, both the tappable address and the button, build a mailto: URI from
 * CONTACT_EMAIL, which the page texts also interpolate.
 */
package com.valsario.app.ui.static_

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valsario.app.ui.theme.ValsaRioTheme

/**
 * Single source for the address shown, the mailto: URIs opened and the address quoted in page
 * text, so changing it updates all of them together.
 */
private const val CONTACT_EMAIL = "support@valsario.example"

/**
 * Shared palette: H1Green is used for page titles, the email link and the button, and BodyGrey for
 * subtitles and body text.
 */
private val H1Green = Color(0xFF065F46)
private val BodyGrey = Color(0xFF6B7280)
private val CardRing = Color(0xFFE5E7EB) // soft hairline
/**
 * The amber pair is used only by the account-deletion card on the Contact page.
 */
private val AmberFill = Color(0xFFFEF3C7)
private val AmberRing = Color(0xFFF59E0B)

/**
 * In-app About, Contact, Privacy Policy and Terms pages, chosen by [page];
 * any unknown value shows the About page.
 */
@Composable
fun StaticScreen(page: String) {
    // Matching is exact and case-sensitive, so "Privacy" or an empty string falls through to the
    // About page.
    ValsaRioTheme {
        when (page) {
            "privacy" -> PrivacyPage()
            "terms" -> TermsPage()
            "contact" -> ContactPage()
            else -> AboutPage()
        }
    }
}

/**
 * Frame shared by every page; the content lambda has ColumnScope as its receiver because it runs
 * inside the card's Column.
 */
@Composable
private fun PageShell(
    title: String,
    subtitle: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The padding comes after verticalScroll in the modifier chain, so it pads the scrolled
    // content and scrolls with it instead of staying fixed at the screen edges.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // widthIn before fillMaxWidth lets the column fill the space up to 640dp: on a 400dp
        // screen it gets 368dp after 32dp of horizontal padding, and on a 1000dp screen it stays
        // at 640dp and is centred.
        Column(
            Modifier.widthIn(max = 640.dp).fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                title,
                color = H1Green,
                fontSize = 26.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                subtitle,
                color = BodyGrey,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(20.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                border = BorderStroke(1.dp, CardRing),
            ) {
                // The content lambda is handed straight to this Column, so each page's children
                // stack vertically inside the 20dp card padding and align to the start unless a
                // page adds its own alignment.
                Column(
                    Modifier.fillMaxWidth().padding(20.dp),
                    content = content,
                )
            }
            // Together with the outer 24dp vertical padding, this leaves 40dp below the card at
            // the end of the scroll.
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * The 6dp spacer keeps the body close to its heading, while SectionBody's larger trailing gap
 * separates one section from the next.
 */
@Composable
private fun SectionHeading(text: String) {
    Text(
        text,
        color = Color(0xFF111827),
        fontSize = 17.sp,
        fontWeight = FontWeight.ExtraBold,
    )
    Spacer(Modifier.height(6.dp))
}

/**
 * The 21sp line height is 1.5 times the 14sp font size, the same ratio Bullets and NumberedSteps
 * use, so mixed content keeps even line spacing.
 */
@Composable
private fun SectionBody(text: String) {
    Text(
        text,
        color = BodyGrey,
        fontSize = 14.sp,
        lineHeight = 21.sp,
    )
    Spacer(Modifier.height(18.dp))
}

@Composable
private fun Section(heading: String, body: String) {
    SectionHeading(heading)
    SectionBody(body)
}

/**
 * Each item gets 6dp after it and the list gets 12dp more, so a list ends with 18dp, the same gap
 * SectionBody leaves. With three items there are three rows and 6 + 12 = 18dp after the last one;
 * an empty list emits only the 12dp spacer.
 */
@Composable
private fun Bullets(items: List<String>) {
    items.forEach {
        Text("•  $it", color = BodyGrey, fontSize = 14.sp, lineHeight = 21.sp)
        Spacer(Modifier.height(6.dp))
    }
    Spacer(Modifier.height(12.dp))
}

/**
 * Numbers start at index + 1, so a four-item list reads "1." to "4."; the spacing matches Bullets.
 */
@Composable
private fun NumberedSteps(steps: List<String>) {
    steps.forEachIndexed { i, s ->
        Text("${i + 1}.  $s", color = BodyGrey, fontSize = 14.sp, lineHeight = 21.sp)
        Spacer(Modifier.height(6.dp))
    }
    Spacer(Modifier.height(12.dp))
}

/**
 * Tappable address that opens a mail app; the text and the URI come from the same constant.
 */
@Composable
private fun EmailLink() {
    val context = LocalContext.current
    // remember has no keys because the string depends only on constants, so it is built once per
    // composition of this link.
    val annotated = remember {
        buildAnnotatedString {
            // The annotation is pushed before the styled append and popped after it, so its range
            // covers every character of the address.
            pushStringAnnotation("mailto", "mailto:$CONTACT_EMAIL")
            withStyle(SpanStyle(color = H1Green, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)) {
                append(CONTACT_EMAIL)
            }
            pop()
        }
    }
    // onClick receives the tapped character offset; querying with start and end both set to that
    // offset returns any annotation covering it. Since the whole text is annotated, a tap anywhere
    // on the address matches, and firstOrNull yields null only when the query finds nothing.
    ClickableText(
        text = annotated,
        onClick = { offset ->
            annotated.getStringAnnotations("mailto", offset, offset).firstOrNull()?.let {
                // Tapping opens whichever app handles mailto: links; with none, the address stays on
                // screen. The URI is the annotation's item, so the address shown and the address
                // opened both come from CONTACT_EMAIL.
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.item)))
                } catch (e: ActivityNotFoundException) {}
            }
        },
    )
}

@Composable
private fun AboutPage() {
    PageShell(
        "About Us",
        "Maudaha's own property marketplace 🏡",
    ) {
        Section(
            "Who we are",
            "ValsaRio is a local property listings app built for Maudaha and the surrounding areas in Madhya Pradesh, India. We help ordinary sellers join house, flat and plot listings to our map and let buyers find them near them — even in places that are usually hard to reach online.",
        )
        Section(
            "What we do",
            "We make local real estate easy to browse and easy to list — free, with no broker layers in between.",
        )
        Bullets(listOf(
            "Free to browse and to list — no paid boost, no hidden fees.",
            "Listings from real local sellers, with call/enquiry contact details.",
            "Maudaha's properties shown highlighted amber on the map so they stand out at a glance.",
            "Search by price, bedrooms, plot size, or location (Maudaha, Girwan, Puraini, Aurangabad Mau, Mahmoodabad, MDN Sugar Mill).",
            "A map-first view of every listed property so buyers can see what's around them.",
        ))
    }
}

/**
 * The context is read during composition so the button's click lambda can start an activity later.
 */
@Composable
private fun ContactPage() {
    val context = LocalContext.current
    PageShell(
        "Contact Us",
        "Questions, feedback or a problem with a listing? Write to us.",
    ) {
        // This inner Column centres the icon, label, link and button; the bullets and the deletion
        // card after it keep the card's default start alignment.
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("✉️", fontSize = 40.sp)
            Spacer(Modifier.height(12.dp))
            Text("Email us at", color = BodyGrey, fontSize = 14.sp)
            Spacer(Modifier.height(8.dp))
            EmailLink()
            Spacer(Modifier.height(16.dp))
            // Builds the same mailto: URI inline from CONTACT_EMAIL instead of reading an
            // annotation; as with EmailLink, when no app can handle it the exception is caught and
            // nothing happens.
            Button(
                onClick = {
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mailto:$CONTACT_EMAIL")))
                    } catch (e: ActivityNotFoundException) {}
                },
                colors = ButtonDefaults.buttonColors(containerColor = H1Green),
            ) {
                Text("Send an email")
            }
            Spacer(Modifier.height(12.dp))
            Text(
                "We usually reply within 1–2 working days.",
                color = BodyGrey,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(20.dp))
        }

        // Heading and bullets are used without Section because this part has no paragraph body.
        SectionHeading("What you can write about")
        Bullets(listOf(
            "A problem with your account or a listing",
            "Reporting a fake or wrong listing",
            "Requesting deletion of your account and data",
            "Feedback or ideas to improve ValsaRio",
        ))

        // A card nested inside PageShell's card, with its own amber fill, border and smaller
        // corner radius.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = AmberFill),
            border = BorderStroke(1.dp, AmberRing),
        ) {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                Text(
                    "Request account deletion",
                    color = Color(0xFF7A1E12),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                Spacer(Modifier.height(8.dp))
                // The first step interpolates CONTACT_EMAIL, so these instructions name the same
                // address the link opens.
                NumberedSteps(listOf(
                    "Send an email to $CONTACT_EMAIL from the email address tied to your account.",
                    "Use the subject line \"ValsaRio deletion request\".",
                    "Include your full name and the Login ID (mobile number) on your account so we can verify it's you.",
                    "We'll permanently delete your account, profile, and all your listings within 30 days of receiving your request, and confirm by email.",
                ))
                // There is no spacer after this note; the card's 16dp padding closes it off.
                Text(
                    "If you only want to delete your account (and not just your listings), say so in your email.",
                    color = Color(0xFF7A1E12),
                    fontSize = 13.sp,
                    lineHeight = 19.sp,
                )
            }
        }
    }
}

/**
 * The section numbers are typed into the heading strings, so inserting a section means renumbering
 * every heading after it by hand.
 */
@Composable
private fun PrivacyPage() {
    // The subtitle is a fixed literal, not computed, so it changes only when the text is edited.
    PageShell(
        "Privacy Policy",
        "Effective 16 September 2026",
    ) {
        Section(
            "1. Who we are",
            "ValsaRio is a property listings app for Maudaha and the surrounding areas (Girwan, Puraini, Aurangabad Mau, Mahmoodabad and MDN Sugar Mill), Madhya Pradesh, India. It helps people list and browse houses, flats and plots for sale or rent.",
        )
        Section(
            "2. Information we collect",
            "We collect only what we need to run property listings: your full name, your phone number (used as your Login ID and for DLT-compliant OTP sign-ins), your screen name, an optional location string, an optional profile photo, and your listings (title, description, property type, price, bedrooms, plot size, address, coordinates, and images).",
        )
        Section(
            "3. How we use your information",
            "To show your listings to other users, to send optional Notification Updates (weekly digests) if you turn them on, and to let you contact sellers who chose to show their phone number.",
        )
        Section(
            "4. What we do NOT collect",
            "We never access SMS or notification contents, your call log, contacts or location passively. Sign-in uses Firebase Phone Auth + Credential Manager (one-tap) or a DLT-compliant 4-digit SMS OTP.",
        )
        Section(
            "5. Who can see your information",
            "Your screen name and profile photo are public. A mobile number is shown only if the seller chose to reveal it. We never sell or rent personal information.",
        )
        Section(
            "6. Your control",
            "Keep your number private and use the in-app enquiry option instead, or ask via Contact us.",
        )
        Section(
            "7. Data retention & deletion",
            "Your data is kept while your account is active. To delete your account and its data, use the in-app \"Request Account Deletion\" button on Contact us.",
        )
        Section(
            "8. Security",
            "Your sign-on token is stored in Android's encrypted shared preferences; all views of the signed-in part of the app also require a Firebase Auth session.",
        )
        Section(
            "9. Changes to this Policy",
            "We'll note the effective date above whenever this Policy changes.",
        )
        // The address is interpolated from CONTACT_EMAIL, so this text follows any change to the
        // constant.
        Section(
            "10. Contact",
            "Questions about this Privacy Policy? Write to us at $CONTACT_EMAIL.",
        )
    }
}

/**
 * Built the same way as the Privacy page: seven Sections whose numbers are part of the heading
 * strings.
 */
@Composable
private fun TermsPage() {
    PageShell(
        "Terms of Service",
        "Effective 16 September 2026",
    ) {
        Section(
            "1. Acceptance",
            "Using ValsaRio means you accept these terms. In short: be respectful, list honestly, and contact people only through in-app enquiries.",
        )
        Section(
            "2. Listing rules",
            "Describe your property truthfully, set a fair price, and keep your contact details current. Do not post content you do not have the rights to. No auto-renewal, no hidden charges — contact support for fixes.",
        )
        Section(
            "3. Conduct",
            "Be civil with other users. No spam, hate speech, threats, doxxing, or using the app for anything that harms a person or against Indian law.",
        )
        Section(
            "4. Calling & messaging",
            "The app's call buttons open your phone's own dialler. We never place calls or send messages on your behalf.",
        )
        Section(
            "5. Limitation of liability",
            "ValsaRio is provided as-is. We are not responsible for the content of user listings, which are published by users themselves.",
        )
        Section(
            "6. Changes",
            "We may update these terms as the app grows — the effective date above will change when we do.",
        )
        // As on the Privacy page, the address is interpolated from CONTACT_EMAIL rather than typed
        // out.
        Section(
            "7. Contact",
            "Questions? Write to us at $CONTACT_EMAIL.",
        )
    }
}
