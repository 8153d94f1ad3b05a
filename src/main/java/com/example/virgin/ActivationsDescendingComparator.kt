package com.example.virgin

import com.example.virgin.data.BAPerformance

import java.util.Comparator

class ActivationsDescendingComparator<T> : Comparator<T> {
    /**
     * Both arguments are cast to BAPerformance, so other element types throw ClassCastException.
     * Equal counts return 0.
     */
    override fun compare(a: T, b: T): Int {
        // Sort by totalActivations in descending order
        return when {
            (a as BAPerformance).totalActivations > (b as BAPerformance).totalActivations -> -1
            a.totalActivations < b.totalActivations -> 1
            else -> 0
        }
    }
}
