/*
 * Delegates user-info loading entirely to loadUserInfoOptimized and adds nothing of its own.
 */
package com.example.virgin

suspend fun DashboardFragment.loadUserInfoOnViewCreated() {
    loadUserInfoOptimized()
}
