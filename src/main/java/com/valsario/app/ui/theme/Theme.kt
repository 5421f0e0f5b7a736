/*
 * Builds one light Material 3 color scheme from the brand colors and applies it to whatever
 * composable content the theme wrapper receives.
 */
package com.valsario.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * ARGB hex; the leading FF makes each color fully opaque.
 */
val ZdGreen = Color(0xFF047857)
val ZdGreenDark = Color(0xFF065F46)
val ZdAmber = Color(0xFFF59E0B)
val ZdInk = Color(0xFF1F2937)
val ZdStone = Color(0xFFF5F5F4)
val ZdDanger = Color(0xFFDC2626)

/**
 * Secondary and tertiary share amber, paired with dark ink text.
 */
private val ZdLightColorScheme = lightColorScheme(
    primary = ZdGreen,
    onPrimary = Color.White,
    primaryContainer = ZdGreenDark,
    onPrimaryContainer = Color.White,
    secondary = ZdAmber,
    onSecondary = ZdInk,
    tertiary = ZdAmber,
    onTertiary = ZdInk,
    background = Color.White,
    onBackground = ZdInk,
    surface = Color.White,
    onSurface = ZdInk,
    surfaceVariant = ZdStone,
    onSurfaceVariant = ZdInk,
    error = ZdDanger,
    onError = Color.White,
)

@Composable
fun ValsaRioTheme(content: @Composable () -> Unit) {
    // The same light scheme applies regardless of system dark mode.
    MaterialTheme(
        colorScheme = ZdLightColorScheme,
        content = content,
    )
}
