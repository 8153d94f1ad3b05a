/*
 * Hosts the Compose licences screen inside a Fragment: onCreateView returns a new ComposeView,
 * created from the fragment's context, whose content is that screen.
 */
package com.example.virgin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

class LicensesFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The licence list, opening the chosen licence's text (ComposableSingletons).
        return ComposeView(requireContext()).apply {
            setContent {
                ComposableSingletons.TermsPrivacyScreens.licensesScreen()
            }
        }
    }
}
