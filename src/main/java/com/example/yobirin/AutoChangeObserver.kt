/*
 * Debounces content-observer callbacks on the main looper. Each change reposts a single runnable,
 * and the first field holds the start of the current burst so the wait never exceeds maxMillis.
 * Firing or close clears that start.
 */
package com.example.yobirin

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Coalesces high-rate provider updates into one observation after a short quiet
 * period while forcing the provider drain within a hard upper bound.
 */
class AutoChangeObserver(
    private val signal: () -> Unit,
    private val clock: () -> Long = SystemClock::elapsedRealtime,
    private val delayMillis: Long = 5_000L,
    private val maxMillis: Long = 30_000L
) : ContentObserver(Handler(Looper.getMainLooper())) {
    private val handler = Handler(Looper.getMainLooper())
    private var first: Long? = null
    private val fire = Runnable {
        first = null
        signal()
    }

    override fun onChange(selfChange: Boolean) {
        changed()
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        changed()
    }

    /**
     * With the defaults and changes every 4000 ms from 0, a change at 28000 waits only the 2000 ms
     * left, so the signal fires at 30000.
     */
    private fun changed() {
        val started = first ?: clock().also { first = it }
        handler.removeCallbacks(fire)
        handler.postDelayed(
            fire,
            minOf(delayMillis, (maxMillis - (clock() - started)).coerceAtLeast(0L))
        )
    }

    fun close() {
        handler.removeCallbacks(fire)
        first = null
    }
}
