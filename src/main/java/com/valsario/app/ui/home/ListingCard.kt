/*
 * Renders one property listing as a tappable card: a 4:3 photo area with badges drawn over it,
 * then a text block with price, title, location and area, intent and age. The composable keeps no
 * state of its own. The saved state arrives as isFav, and both taps leave through onOpen and
 * onFavClick, so the heart only changes once the caller passes a new isFav. All label and number
 * formatting goes through Fmt.
 */
package com.valsario.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.valsario.app.data.Fmt
import com.valsario.app.data.Listing
import com.valsario.app.ui.theme.ZdInk

/**
 * Green fills the category badge, DarkGreen colours the price and Amber fills the featured badge.
 */
private val Green = Color(0xFF047857)
private val DarkGreen = Color(0xFF065F46)
private val Amber = Color(0xFFF59E0B)

/**
 * The whole Card calls onOpen when tapped. The heart IconButton inside it handles its own clicks,
 * so a tap on the heart calls onFavClick instead of opening the listing.
 */
@Composable
fun ListingCard(
    listing: Listing,
    isFav: Boolean,
    onOpen: () -> Unit,
    onFavClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(
        onClick = onOpen,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column {
            // The aspect ratio sets the height from the width, so a 360dp wide card gets a 270dp
            // tall image area whether or not a photo exists. Children of this Box are drawn in
            // order, so the badges declared after the image sit on top of it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(4f / 3f),
            ) {
                // photo
                val photo = listing.photoUrls.firstOrNull()
                // Only the first URL is shown. An empty photoUrls list yields null and falls
                // through to the placeholder. Crop fills the box and clips the overflow instead of
                // leaving bars.
                if (photo != null) {
                    AsyncImage(
                        model = photo,
                        contentDescription = listing.title,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                } else {
                    // The grey placeholder keeps the same 4:3 footprint as a real photo, so cards
                    // without photos stay the same height.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0xFFE5E7EB)),
                        contentAlignment = Alignment.Center,
                    ) { Text("🏡", fontSize = 40.sp) }
                }

                // category badge top-left
                Text(
                    text = Fmt.categoryLabel(listing.category),
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .background(Green, RoundedCornerShape(12.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )

                // save button top-right
                IconButton(
                    onClick = onFavClick,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .size(36.dp)
                        .background(Color.White, CircleShape),
                ) {
                    // Icon, description and tint all switch on isFav together, so the spoken
                    // description names the action the next tap will take.
                    Icon(
                        if (isFav) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                        contentDescription = if (isFav) "Remove from saved" else "Save this listing",
                        tint = if (isFav) Color(0xFFDC2626) else Color(0xFF6B7280),
                        modifier = Modifier.size(20.dp),
                    )
                }

                // featured badge (only shown for featured listings)
                if (listing.featured) {
                    // Padding before background acts as an outer margin from the photo edge, and
                    // padding after background is the inner space around the text, the same
                    // pattern the category badge uses. Placing this badge bottom-start keeps it
                    // clear of the category badge at top-start and the heart at top-end.
                    Text(
                        text = "⭐ Featured",
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(8.dp)
                            .background(Amber, RoundedCornerShape(12.dp))
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        color = ZdInk,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Column(modifier = Modifier.padding(12.dp)) {
                // Bottom alignment lines the small suffix up with the foot of the larger 18sp
                // price instead of centring it.
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        text = Fmt.formatPrice(listing.price),
                        color = DarkGreen,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The suffix appears only when intent equals "rent" exactly; any other value,
                    // including a different case, shows the bare price.
                    if (listing.intent == "rent") {
                        Text(
                            " /month",
                            color = Color(0xFF6B7280),
                            fontSize = 12.sp,
                        )
                    }
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    text = listing.title,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
                // Strips a trailing ".0" so a whole value such as 1200.0 reads as 1200, while 12.5
                // stays 12.5. A null areaValue stays null here and the area part is skipped below.
                val areaStr = listing.areaValue?.toString()?.removeSuffix(".0")
                // The location text always appears. The area and its unit label are appended only
                // when areaStr is non-blank, giving for example "📍 <location> • 1200 <unit>".
                val locationLine = buildString {
                    append("📍 ${listing.locationText}")
                    if (!areaStr.isNullOrBlank()) {
                        append(" • $areaStr ${Fmt.unitLabel(listing.areaUnit)}")
                    }
                }
                // One line with an ellipsis keeps a long location from making this card taller
                // than its neighbours.
                Text(
                    text = locationLine,
                    color = Color(0xFF6B7280),
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(8.dp))
                // SpaceBetween pushes the intent chip to the left edge and the age text to the
                // right edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = Fmt.intentLabel(listing.intent),
                        modifier = Modifier
                            .background(Color(0xFFF3F4F6), RoundedCornerShape(8.dp))
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        color = Color(0xFF374151),
                        fontSize = 12.sp,
                    )
                    // The listing's age is shown relative to now, as returned by Fmt.timeAgo for
                    // createdAt.
                    Text(
                        text = Fmt.timeAgo(listing.createdAt),
                        color = Color(0xFF9CA3AF),
                        fontSize = 11.sp,
                    )
                }
            }
        }
    }
}
