/*
 * Orders BAPerformance records so that higher totalActivations sort first, for use with any
 * sorting call that takes a Comparator.
 */
package com.example.virgin

import com.example.virgin.data.BAPerformance

import java.util.Comparator

class ActivationsDescendingComparator : Comparator<BAPerformance> {
    /**
     * Equal counts return 0.
     */
    override fun compare(a: BAPerformance, b: BAPerformance): Int {
        // Sort by totalActivations in descending order
        return when {
            // For example, with a at 10 and b at 3 this returns -1, so a is placed before b.
            a.totalActivations > b.totalActivations -> -1
            a.totalActivations < b.totalActivations -> 1
            else -> 0
        }
    }
}
