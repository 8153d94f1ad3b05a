/*
 * Holds a one-line greeting composable and an Android Studio preview that renders it with
 * "Android" inside VIRGINTheme; the JvmName annotation names the generated JVM class
 * MainActivityKt.
 */
@file:JvmName("MainActivityKt")

package com.example.virgin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.example.virgin.ui.theme.VIRGINTheme

@Composable
fun Greeting(name: String, modifier: Modifier = Modifier) {
    Text(
        text = "Hello $name!",
        modifier = modifier
    )
}

@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    VIRGINTheme {
        Greeting("Android")
    }
}
