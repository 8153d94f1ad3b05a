/*
 * Resumes a suspended coroutine with the scan list that it receives.
 */
package com.example.virgin

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class ScansResultCallback(private val cont: CancellableContinuation<Any?>) :
    (List<Map<String, Any>>) -> Unit {
    /**
     * Invoke only once, because resuming the continuation twice throws.
     */
    override fun invoke(s: List<Map<String, Any>>) = cont.resume(s)
}
