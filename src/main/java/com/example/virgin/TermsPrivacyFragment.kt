package com.example.virgin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class TermsPrivacyFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_terms_privacy, container, false)

        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = view.findViewById<ViewPager2>(R.id.viewPager)

        val adapter = TermsPrivacyPagerAdapter(this)
        viewPager.adapter = adapter

        // The adapter must be set before attach(), which fails on a ViewPager2 with no adapter.
        TabLayoutMediator(tabLayout, viewPager) { tab, pos ->
            configureTab(tab, pos)
        }.attach()

        return view
    }

    private fun configureTab(
        tab: TabLayout.Tab,
        position: Int
    ) {
        // Titles are assigned by position only, so they must follow the page order of
        // TermsPrivacyPagerAdapter. Any position past 3 gets a blank title.
        tab.text = when (position) {
            0 -> "Terms"
            1 -> "Privacy"
            2 -> "Attributions"
            3 -> "Licenses"
            else -> ""
        }
    }
}
