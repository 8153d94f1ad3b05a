/*
 * Shows today's activation count and does nothing while the fragment is detached.
 */
package com.example.virgin

fun DashboardFragment.updateTodayActivations(count: Int) {
    if (!isAdded) return
    todayActivations.text = count.toString()
}
