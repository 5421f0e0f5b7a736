/*
 * Wraps onHeartClick into a no-argument callback with its scope, navigation controller, favourite
 * state and listing id bound.
 */
package com.valsario.app.ui.detail

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope

fun heartClickAction(scope: CoroutineScope, navController: NavController, isFav: MutableState<Boolean>, listingId: String): () -> Unit =
    { onHeartClick(scope, navController, isFav, listingId) }
