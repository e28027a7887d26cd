/*
 * Debounces a LiveData by routing each value through a MediatorLiveData and a coroutine that waits
 * before publishing it.
 */
package com.lorritia.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Emits the latest value once no new value has arrived for durationMs.
 */
fun <T> LiveData<T>.debounce(durationMs: Long, coroutineScope: CoroutineScope): LiveData<T> {
    val result = MediatorLiveData<T>()
    var job: Job? = null
    result.addSource(this) { value ->
        job?.cancel()
        // Each arrival cancels the pending job, so only the newest value survives. With 300 ms and
        // values at 0, 100 and 250 ms, only the third is set, at 550 ms. Setting value requires
        // the main thread, so the scope must dispatch there.
        job = coroutineScope.launch {
            delay(durationMs)
            result.value = value
        }
    }
    return result
}
