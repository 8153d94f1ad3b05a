/*
 * Keeps composable lambdas as fixed values in nested objects, so each caller shares one instance
 * rather than building a new lambda per use. The licenses values build on each other: the top bar
 * reuses the title lambda, and the screen switches between list and viewer.
 */
package com.example.virgin

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

object ComposableSingletons {
    
    object MainActivityKt {
        internal val greeting: @Composable () -> Unit = {
            Greeting("Android")
        }
    }
    
    object TermsPrivacyScreens {
        internal val attributions: @Composable () -> Unit = {
            AttributionsScreen()
        }
        
        /**
         * licensesTopBar passes this as TopAppBar's title slot.
         */
        internal val licensesTitle: @Composable () -> Unit = {
            Text("Open Source Licenses")
        }
        
        /**
         * OptIn is required because Material 3 marks TopAppBar as experimental.
         */
        @OptIn(ExperimentalMaterial3Api::class)
        internal val licensesTopBar: @Composable () -> Unit = {
            TopAppBar(title = licensesTitle)
        }
        
        // Shows the license list until one is picked, then that license's text.
        internal val licensesScreen: @Composable () -> Unit = {
            var selectedLicense by remember { mutableStateOf<String?>(null) }
            if (selectedLicense == null) {
                // The callback stores the picked license, and that state change recomposes this
                // lambda into the viewer branch.
                LicenseListScreen({ selectedLicense = it })
            } else {
                // The !! holds because this branch only runs after the null check, and nothing
                // here resets the selection.
                LicenseViewerScreen(selectedLicense!!)
            }
        }
    }
}
