/*
 * Holds a BA's activation totals, quality score, commission and rank, plus today's serials and
 * details.
 */
package com.example.virgin.data

/**
 * Only rank is reassignable after construction.
 */
data class BAPerformance(
    val baId: String = "",
    val baName: String = "",
    val baPhone: String = "",
    val totalActivations: Int = 0,
    val qualityScore: Int = 0,
    val totalCommission: Double = 0.0,
    var rank: Int = 0,
    val todayActivations: Int = 0,
    val todaySerials: List<String> = emptyList(),
    val todayActivationDetails: List<TodayActivation> = emptyList()
)
