/*
 * Builds the app's Material 3 theme. On Android 12 and later, with dynamicColor on, the colour
 * scheme comes from the system's dynamic palette. Otherwise one of two fixed schemes is used,
 * built from the Purple and Pink values below. The chosen scheme and the shared Typography wrap
 * the given content in MaterialTheme.
 */
package com.example.virgin.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

// ColorKt.java holds the packed values of the palette.
private val Purple80 = Color(ColorKt.getPurple80().toULong())
private val PurpleGrey80 = Color(ColorKt.getPurpleGrey80().toULong())
private val Pink80 = Color(ColorKt.getPink80().toULong())
private val Purple40 = Color(ColorKt.getPurple40().toULong())
private val PurpleGrey40 = Color(ColorKt.getPurpleGrey40().toULong())
private val Pink40 = Color(ColorKt.getPink40().toULong())

/**
 * Only primary, secondary and tertiary are set; every other colour role keeps the Material 3
 * default for dark schemes.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Purple80,
    secondary = PurpleGrey80,
    tertiary = Pink80
)

private val LightColorScheme = lightColorScheme(
    primary = Purple40,
    secondary = PurpleGrey40,
    tertiary = Pink40
)

@Composable
fun VIRGINTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // For example, on API 30 with dynamicColor true, the first branch is skipped and the fixed
    // scheme is chosen by darkTheme alone.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // LocalContext is read only in this branch, because the dynamic scheme functions need
            // a Context.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        else -> if (darkTheme) DarkColorScheme else LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
