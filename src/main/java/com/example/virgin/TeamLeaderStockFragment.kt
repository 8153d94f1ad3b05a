/*
 * Shows only the stock summary: the tab strip is hidden and StockSummaryFragment is placed into
 * the content container through the child fragment manager.
 */
package com.example.virgin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class TeamLeaderStockFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_team_leader_stock, container, false)
        val tabLayout = view.findViewById<com.google.android.material.tabs.TabLayout>(R.id.stockTabLayout)!!

        // Only show Stock Summary tab
        tabLayout.visibility = View.GONE
        // replace swaps out whatever fragment stockTabContent already holds.
        childFragmentManager.beginTransaction()
            .replace(R.id.stockTabContent, StockSummaryFragment())
            .commit()
        
        return view
    }
}
