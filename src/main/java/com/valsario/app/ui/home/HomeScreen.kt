package com.valsario.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.valsario.app.data.Listing
import com.valsario.app.data.Supa
import com.valsario.app.data.WebApi
import com.valsario.app.ui.detail.heartClickAction
import com.valsario.app.ui.theme.ZdGreen
import com.valsario.app.ui.theme.ZdGreenDark
import io.github.jan.supabase.annotations.SupabaseExperimental
import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.CancellationException

private const val PAGE_SIZE = 6

/** Listings from Supabase's listings table: price chips, featured first then newest, in pages. */
@OptIn(SupabaseInternal::class, SupabaseExperimental::class)
@Composable
fun HomeScreen(navController: NavController) {
    // Null means nothing has loaded yet.
    var listings by remember { mutableStateOf<List<Listing>?>(null) }
    var loadError by remember { mutableStateOf(false) }
    var favIds by remember { mutableStateOf(emptySet<String>()) }
    val priceIdx = remember { mutableStateOf(0) }
    val page = remember { mutableStateOf(1) }
    val scope = rememberCoroutineScope()
    val signedIn = Supa.token() != null

    // Bumped by Retry. A new chip or a retry cancels the load in flight and starts another.
    var attempt by remember { mutableStateOf(0) }
    LaunchedEffect(priceIdx.value, attempt) {
        loadError = false
        val filters = PRICE_OPTIONS[priceIdx.value].second
        try {
            listings = Supa.client.from("listings").select {
                // The chip's filters go as one logical group: and=(price.gte.X,price.lt.Y).
                if (filters.isNotEmpty()) params["and"] = listOf("(${PairJoinFormatter("price" to filters)})")
            }.decodeList<Listing>().sortedWith(CreatedAtDescendingThenComparator(FeaturedDescendingComparator()))
        } catch (e: CancellationException) { throw e } catch (e: Exception) { loadError = true }
    }
    // Hearts start filled for the signed-in user's favourites.
    LaunchedEffect(Unit) {
        favIds = runCatching { WebApi.getFavoriteIds(Supa.token() ?: return@LaunchedEffect) }.getOrDefault(emptySet())
    }

    val all = listings.orEmpty()
    val totalPages = maxOf(1, (all.size + PAGE_SIZE - 1) / PAGE_SIZE)
    val safePage = page.value.coerceIn(1, totalPages)

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("🏡 ValsaRio", Modifier.weight(1f), color = ZdGreenDark, fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold)
                TextButton({ navController.navigate("saved") }) { Text("Saved") }
                TextButton({ navController.navigate("post") }) { Text("Post") }
                TextButton({ navController.navigate(if (signedIn) "dashboard" else "login") }) {
                    Text(if (signedIn) "Dashboard" else "Log in")
                }
            }
        }
        item { with(PriceOptionsRow(priceIdx, page)) { PriceOptions() } }
        when {
            loadError -> item {
                Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Could not load listings.", color = ZdGreenDark, fontSize = 16.sp,
                        fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(16.dp))
                    Button(onClick = { attempt++ }, modifier = Modifier.height(48.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = ZdGreen)) { Text("Retry") }
                }
            }
            listings == null -> item {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    Text("Loading listings…", color = Color.Gray, fontSize = 15.sp)
                }
            }
            all.isEmpty() -> item { EmptyListingsContent(navController) }
            else -> {
                items(all.drop((safePage - 1) * PAGE_SIZE).take(PAGE_SIZE), key = { it.id }) { listing ->
                    val isFav = remember(listing.id, favIds) { mutableStateOf(listing.id in favIds) }
                    ListingCard(listing, isFav.value, onOpen = { navController.navigate("listing/${listing.id}") },
                        onFavClick = heartClickAction(scope, navController, isFav, listing.id))
                }
                item { PaginationRow(safePage, totalPages, page) }
            }
        }
        item {
            Row(Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalArrangement = Arrangement.Center) {
                for ((route, label) in listOf("about" to "About", "contact" to "Contact", "privacy" to "Privacy", "terms" to "Terms")) {
                    TextButton({ navController.navigate(route) }) { Text(label, color = Color.Gray, fontSize = 13.sp) }
                }
            }
        }
    }
}
