package com.example.virgin.data

/**
 * Every field has a default, so an instance can be built with no arguments. Rates are fractions,
 * not percents: targetPercentage 0.80 means 80% and belowTargetDeduction 0.10 takes off 10%.
 */
data class FinancialSettings(
    val dealerCode: String = "",
    val averageWorkingDays: Int = 25,  // Average working days in month

    // Target calculation rules for different roles
    val baDailyTarget: Int = 10,
    val baMonthlyTarget: Int = 300,
    val baWeeklyTarget: Int = 60,  // 6 working days
    val managerFixedSalary: Int = 50000,
    val managerTargetAchievedCommission: Int = 1,

    // Financial parameters for BA calculation
    val qualityLinePay: Int = 40,          // BA pay per quality line
    val qualityLineRevenue: Int = 150,     // Revenue per quality line
    val nonQualityPenalty: Int = 150,      // Penalty for non-quality line
    val flaggedLinePenalty: Int = 0,    // Penalty for flagged by manager line
    val belowTargetDeduction: Double = 0.10,  // -10% if below target
    val targetPercentage: Double = 0.80,  // 80% target achievement threshold

    // Metadata
    val targetCalculationRules: Map<String, String> = emptyMap(),
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
    val lastUpdatedBy: String = ""
)
