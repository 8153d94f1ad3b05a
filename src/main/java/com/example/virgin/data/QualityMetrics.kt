/*
 * Immutable total, quality, non-quality and flagged line counts for a van shop.
 */
package com.example.virgin.data

data class QualityMetrics(
    val vanShop: String = "",
    val location: String = "",
    val totalLines: Int = 0,
    val qualityCount: Int = 0,
    val nonQualityCount: Int = 0,
    val flaggedCount: Int = 0
)
