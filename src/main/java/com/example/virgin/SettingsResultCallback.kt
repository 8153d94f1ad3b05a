/*
 * Resumes a suspended coroutine with the settings map that it receives.
 */
package com.example.virgin

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class SettingsResultCallback(private val cont: CancellableContinuation<Any?>) :
    (Map<String, Any>) -> Unit {
    /**
     * If the coroutine was cancelled first, the map is dropped.
     */
    override fun invoke(s: Map<String, Any>) = cont.resume(s)
}
