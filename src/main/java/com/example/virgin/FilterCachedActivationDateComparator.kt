/*
 * Orders SimActivationRecords newest first by comparing b's activationDate against a's.
 */
package com.example.virgin

import com.example.virgin.data.SimActivationRecord

class FilterCachedActivationDateComparator : Comparator<SimActivationRecord> {
    override fun compare(a: SimActivationRecord, b: SimActivationRecord): Int = b.activationDate.compareTo(a.activationDate)
}
