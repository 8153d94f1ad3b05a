/*
 * Wraps a Kotlin lambda as a LiveData Observer. Equality and hash come from the wrapped function,
 * so two adapters around the same lambda count as one observer.
 */
package com.example.virgin

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) { function(value) }
    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return this.getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }
    override fun hashCode(): Int = this.getFunctionDelegate().hashCode()
}
