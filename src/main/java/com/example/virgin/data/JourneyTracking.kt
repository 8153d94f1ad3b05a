package com.example.virgin.data

/**
 * The driver's journey state that DriverDashboardActivity keeps; it holds nothing yet.
 */
class JourneyTracking
