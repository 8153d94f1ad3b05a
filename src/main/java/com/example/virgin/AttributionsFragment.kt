/*
 * Hosts the AttributionsScreen composable inside a Fragment by returning a new ComposeView as the
 * root view on each onCreateView call; the container argument is not used.
 */
package com.example.virgin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

class AttributionsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val view = ComposeView(context)
        view.setContent { AttributionsScreen() }
        return view
    }
}
