package com.valsario.app.ui.detail

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.valsario.app.data.Fmt
import com.valsario.app.data.Listing
import com.valsario.app.data.Supa
import com.valsario.app.data.WebApi
import com.valsario.app.ui.theme.ZdGreen
import com.valsario.app.ui.theme.ZdGreenDark
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.launch

/** One listing, read by id: photos, facts, the heart, contact, share and report. */
@Composable
fun DetailScreen(navController: NavController, listingId: String) {
    var listing by remember { mutableStateOf<Listing?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    val isFav = remember { mutableStateOf(false) }
    val reportReason = remember { mutableStateOf("") }
    // 0 hidden, 1 form, 2 sending, 3 thanks.
    val reportState = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Runs once per open: the view is counted first, so the count shown includes it.
    LaunchedEffect(listingId) {
        trackListingView(listingId)
        try {
            listing = Supa.client.from("listings").select { filter { eq("id", listingId) } }.decodeSingleOrNull<Listing>()
            if (listing == null) message = "Listing not found."
        } catch (e: Exception) { message = "Could not load this listing." }
        Supa.token()?.let { token -> isFav.value = listingId in runCatching { WebApi.getFavoriteIds(token) }.getOrDefault(emptySet()) }
    }

    // With no app for the link (a tablet has no dialer), the tap does nothing.
    fun open(uri: String, action: String = Intent.ACTION_VIEW) =
        try { context.startActivity(Intent(action, Uri.parse(uri))) } catch (e: ActivityNotFoundException) {}

    val l = listing ?: return Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(message ?: "Loading…", color = Color.Gray, fontSize = 15.sp)
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        TextButton({ navController.popBackStack() }) { Text("‹ Back") }
        if (l.photoUrls.isEmpty()) {
            Box(Modifier.fillMaxWidth().height(200.dp).background(Color(0xFFE5E7EB)), contentAlignment = Alignment.Center) {
                Text("🏡", fontSize = 48.sp)
            }
        } else {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                itemsIndexed(l.photoUrls) { i, url ->
                    AsyncImage(url, "Photo ${i + 1} of ${l.photoUrls.size}", Modifier.size(280.dp, 210.dp),
                        contentScale = ContentScale.Crop)
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Text(Fmt.formatINR(l.price) + if (l.negotiable) "  · Negotiable" else "", color = ZdGreenDark,
            fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
        Text(l.title, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text("${Fmt.categoryLabel(l.category)} · ${Fmt.intentLabel(l.intent)}", color = Color.Gray, fontSize = 14.sp)
        Spacer(Modifier.height(12.dp))
        val facts = listOf(
            "Area" to l.areaValue?.let { "${it.toString().removeSuffix(".0")} ${Fmt.unitLabel(l.areaUnit)}" },
            "Facing" to l.facing,
            "Road width" to l.roadWidth,
            "Location" to l.locationText,
            "Contact" to l.contactName,
            "Posted" to Fmt.timeAgo(l.createdAt),
            "Views" to l.views.toString(),
        )
        for ((label, value) in facts) if (!value.isNullOrBlank()) {
            Row { Text("$label: ", color = Color.Gray, fontSize = 14.sp); Text(value, fontSize = 14.sp) }
        }
        l.description?.let { Spacer(Modifier.height(8.dp)); Text(it, fontSize = 14.sp) }
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(heartClickAction(scope, navController, isFav, l.id)) {
                Text(if (isFav.value) "❤️ Saved" else "🤍 Save")
            }
            OutlinedButton({ open(Fmt.shareLink(l.title, Fmt.formatINR(l.price), l.id)) }) { Text("Share") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (!l.phone.isNullOrBlank()) {
                Button({ open("tel:${l.phone}", Intent.ACTION_DIAL) },
                    colors = ButtonDefaults.buttonColors(containerColor = ZdGreen)) { Text("📞 Call") }
            }
            if (!l.phone.isNullOrBlank() || !l.whatsapp.isNullOrBlank()) {
                Button({ open(Fmt.waLink(l.title, l.phone, l.whatsapp)) },
                    colors = ButtonDefaults.buttonColors(containerColor = ZdGreen)) { Text("WhatsApp") }
            }
        }
        Spacer(Modifier.height(16.dp))
        when (reportState.intValue) {
            0 -> TextButton({ reportState.intValue = 1 }) { Text("🚩 Report this listing", color = Color.Gray) }
            1 -> Column {
                OutlinedTextField(reportReason.value, { reportReason.value = it }, Modifier.fillMaxWidth(),
                    label = { Text("Reason for reporting") })
                Button({ reportState.intValue = 2; scope.launch { submitReport(l, reportReason, reportState) } },
                    enabled = reportReason.value.isNotBlank()) { Text("Send report") }
            }
            2 -> Text("Sending report…", color = Color.Gray)
            else -> Text("Thanks! We'll review this listing.", color = ZdGreenDark)
        }
    }
}
