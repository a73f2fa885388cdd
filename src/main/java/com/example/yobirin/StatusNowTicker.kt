/*
 * Updates the shared status time at once and then every five seconds, until cancelled.
 */
package com.example.yobirin

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.delay

internal suspend fun tickStatusNow(
    statusNow: MutableLongState,
) {
    while (true) {
        statusNow.longValue = System.currentTimeMillis()
        delay(5_000)
    }
}
