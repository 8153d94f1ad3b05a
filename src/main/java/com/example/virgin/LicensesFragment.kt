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
        // The TermsPrivacyFragment instance is used only to reach its PrivacyPolicyScreen
        // composable; it is not added to any fragment manager here.
        return ComposeView(requireContext()).apply {
            setContent {
                TermsPrivacyFragment().PrivacyPolicyScreen()
            }
        }
    }
}
