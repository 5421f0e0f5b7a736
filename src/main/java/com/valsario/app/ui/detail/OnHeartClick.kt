package com.valsario.app.ui.detail

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.valsario.app.data.Supa
import com.valsario.app.data.WebApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Signed out, the heart opens login. Signed in, it flips [isFav] at once and saves the new state;
 * a failed save flips it back.
 */
fun onHeartClick(scope: CoroutineScope, navController: NavController, isFav: MutableState<Boolean>, listingId: String) {
    val token = Supa.token() ?: return navController.navigate("login")
    val fav = !isFav.value
    isFav.value = fav
    scope.launch {
        runCatching { WebApi.setFavorite(token, listingId, fav) }.onFailure { isFav.value = !fav }
    }
}
