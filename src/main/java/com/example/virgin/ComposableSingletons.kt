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
        internal val lambda_1: @Composable () -> Unit = {
            Greeting("Android")
        }
    }
    
    object TermsPrivacyScreens {
        internal val lambda_1: @Composable () -> Unit = {
            AttributionsScreen()
        }
        
        /**
         * lambda_3 passes this as TopAppBar's title slot.
         */
        internal val lambda_2: @Composable () -> Unit = {
            Text("Open Source Licenses")
        }
        
        @OptIn(ExperimentalMaterial3Api::class)
        internal val lambda_3: @Composable () -> Unit = {
            TopAppBar(title = lambda_2)
        }
        
        // Shows the license list until one is picked, then that license's text.
        internal val lambda_4: @Composable () -> Unit = {
            var selectedLicense by remember { mutableStateOf<String?>(null) }
            if (selectedLicense == null) {
                // Setting the state recomposes into the viewer branch, and nothing here resets it
                // to null.
                LicenseListScreen({ selectedLicense = it })
            } else {
                // A smart cast can't apply to a delegated var, so !! is needed; the null check
                // above means it never throws here.
                LicenseViewerScreen(selectedLicense!!)
            }
        }
    }
}
