/*
 * Shows the pending activation count and does nothing while the fragment is detached.
 */
package com.example.virgin

fun DashboardFragment.updatePendingActivations(count: Int) {
    if (!isAdded) return
    pendingActivations.text = count.toString()
}
