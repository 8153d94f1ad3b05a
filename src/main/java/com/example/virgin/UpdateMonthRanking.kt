/*
 * Loads the month rank and rewrites its label only when the rank differs from the cached value.
 */
package com.example.virgin

suspend fun DashboardFragment.updateMonthRanking() {
    val rank = loadMonthRankingAndCache()
    if (cachedMonthRank == null || rank != cachedMonthRank) {
        cachedMonthRank = rank
        monthRanking.text = rank.toString()
    }
}
