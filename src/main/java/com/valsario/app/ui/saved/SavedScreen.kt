/*
 * Shows the signed-in user's saved listings in a two-column grid. It sends users with no session
 * to login, and otherwise fetches favorites from WebApi using the Supa token. Two state values
 * drive the screen: saved (null until the first successful fetch) and loadError. Together they
 * pick one of four views: loading, error with a Retry button, an empty prompt, or the grid.
 * Unsaving a card calls WebApi and then runs the same load again, so the grid always shows the
 * server's list.
 */
package com.valsario.app.ui.saved

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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
import com.valsario.app.ui.home.ListingCard
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.launch

/**
 * Green fills the buttons; DarkGreen colors the headings.
 */
private val Green = Color(0xFF047857)
private val DarkGreen = Color(0xFF065F46)

@Composable
fun SavedScreen(navController: NavController) {
    // A null value means no list has arrived yet. An empty list means the fetch succeeded and
    // returned nothing.
    var saved by remember { mutableStateOf<List<Listing>?>(null) }
    var loadError by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Fetches the user's favorites; stays silent when there is no token.
    fun load() {
        scope.launch {
            // Clearing the flag first makes Retry show the loading text again while saved is still
            // null. If there is no token, nothing is assigned, so saved keeps its previous value
            // (null on first entry).
            loadError = false
            try { saved = WebApi.getFavorites(Supa.token() ?: return@launch) }
            catch (e: Exception) { loadError = true }
        }
    }

    // The Unit key runs this once when the screen enters composition, not on each recomposition.
    LaunchedEffect(Unit) {
        if (Supa.client.auth.currentSessionOrNull() == null) {
            // Popping "saved" inclusively removes this screen from the back stack, so Back from
            // login does not return here.
            navController.navigate("login") { popUpTo("saved") { inclusive = true } }
        } else load()
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        when {
            // Branch order matters. Loading applies only while there is no error, and the error
            // branch wins even over an older list. For example, if a reload after unsaving fails,
            // the grid is replaced by the error view.
            saved == null && !loadError ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("❤️ Loading saved listings…", color = Color.Gray, fontSize = 15.sp)
                }
            loadError -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Could not load saved listings.", color = DarkGreen, fontSize = 16.sp,
                        fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(16.dp))
                    // Retry reuses load, which clears the error and fetches again.
                    Button(onClick = ::load, modifier = Modifier.height(48.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Green)) { Text("Retry") }
                }
            }
            else -> {
                // Both earlier branches have already handled a null value here. The fallback only
                // gives a non-null list, because a delegated var cannot be smart-cast. With 3
                // listings the header reads "Saved Listings (3)".
                val items = saved ?: emptyList()
                Text("❤️ Saved Listings (${items.size})", color = DarkGreen, fontSize = 22.sp,
                    fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text("Listings you saved with the heart button.", color = Color.Gray, fontSize = 14.sp)
                Spacer(Modifier.height(16.dp))
                if (items.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("🤍", fontSize = 48.sp)
                            Spacer(Modifier.height(12.dp))
                            Text("No saved listings yet", color = DarkGreen, fontSize = 18.sp,
                                fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(4.dp))
                            Text("Tap the heart button on any listing to save it here, so you can find it again easily.",
                                color = Color.Gray, fontSize = 14.sp, textAlign = TextAlign.Center)
                            Spacer(Modifier.height(16.dp))
                            // Navigates to "home" without popping, so Back returns to this screen.
                            Button({ navController.navigate("home") },
                                Modifier.height(48.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Green)) {
                                Text("Browse Listings")
                            }
                        }
                    }
                } else {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Keying cards by listing id keeps each card's identity when a reload
                        // removes an item from the middle of the grid.
                        items(items, key = { it.id }) { listing ->
                            // Every card here is a favourite; its heart removes it, then the list reloads.
                            ListingCard(listing, isFav = true, onOpen = { navController.navigate("listing/${listing.id}") },
                                onFavClick = { scope.launch {
                                    // runCatching swallows any failure from setFavorite, so load
                                    // runs either way and the grid matches the server. A missing
                                    // token returns from the whole coroutine, which also skips the
                                    // reload.
                                    runCatching { WebApi.setFavorite(Supa.token() ?: return@launch, listing.id, false) }
                                    load()
                                } })
                        }
                    }
                }
            }
        }
    }
}
