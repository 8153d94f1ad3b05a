/*
 * Feeds four pages to a ViewPager2 owned by the given fragment, building each page's fragment when
 * the pager asks for it.
 */
package com.example.virgin

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class TermsPrivacyPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * The count must stay equal to the positions handled below; any other position shows the terms
     * page.
     */
    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> TermsContentFragment()
            1 -> PrivacyContentFragment()
            2 -> AttributionsFragment()
            3 -> LicensesFragment()
            else -> TermsContentFragment()
        }
    }
}
