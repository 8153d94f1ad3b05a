/*
 * Shows the month activation count and does nothing while the fragment is detached.
 */
package com.example.virgin

fun DashboardFragment.updateMonthActivations(count: Int) {
    if (!isAdded) return
    monthActivations.text = count.toString()
}
