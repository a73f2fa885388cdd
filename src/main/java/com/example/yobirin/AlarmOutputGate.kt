package com.example.yobirin

import kotlinx.coroutines.sync.Mutex

/**
 * Process-global mutex serializing alarm output.
 */
object AlarmOutputGate {
    /**
     * Shared by every caller. It is not reentrant, so locking it again while holding it suspends
     * forever.
     */
    val mutex = Mutex()
}
