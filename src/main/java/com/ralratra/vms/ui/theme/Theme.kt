/*
 * Wraps content in a Material 3 theme whose color scheme comes from platform dynamic colors, the
 * fixed dark ink-and-amber scheme, or a light scheme with amber accents. darkTheme (default: the
 * system setting) and dynamicColor (default false) choose between them, so callers get the fixed
 * schemes unless they opt in.
 */
package com.ralratra.vms.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

// Amber accent on dark ink surfaces.
private val Amber500 = Color(0xFFF59E0B)
private val Amber600 = Color(0xFFD97706)
private val Ink900 = Color(0xFF0B0E14)
private val Ink800 = Color(0xFF141A24)

private val VmsDarkColorScheme = darkColorScheme(
    primary = Amber500,
    onPrimary = Ink900,
    secondary = Amber600,
    background = Ink900,
    onBackground = Color(0xFFF3F4F6),
    surface = Ink800,
    onSurface = Color(0xFFF3F4F6),
    surfaceVariant = Color(0xFF1E2530),
    error = Color(0xFFEF4444),
)

/**
 * Only primary and secondary are overridden; every other role keeps lightColorScheme's defaults.
 */
private val VmsLightColorScheme = lightColorScheme(
    primary = Amber600,
    secondary = Amber500,
)

@Composable
fun RalraTraVmsTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic colors need API 31 (S); on older devices this branch is skipped even when
        // dynamicColor is true, and the fixed schemes below are used instead.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> VmsDarkColorScheme
        else -> VmsLightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography(),
        content = content
    )
}
