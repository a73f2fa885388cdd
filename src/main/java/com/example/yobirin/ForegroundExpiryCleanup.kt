/*
 * Finds the earliest expiry among registered events, waits for it, then deletes what has expired.
 * The clock, the delay and the deletion are all injected.
 */
package com.example.yobirin

/**
 * While the calendar-follow hold is on nothing expires (see CalendarFollowPolicy.deleteExpired).
 */
internal object ForegroundExpiryCleanup {
    /**
     * An empty list also gives null; for example, expiries 500 and 300 give 300.
     */
    fun nextExpiry(events: List<RegisteredEvent>, calendarFollowEnabled: Boolean): Long? =
        if (calendarFollowEnabled) null else events.minOfOrNull { it.expiresAtMillis }

    // Waits until the expiry time has been reached, then deletes what expired by then.
    suspend fun awaitAndClean(
        expiryTimeMillis: Long,
        currentTimeMillis: () -> Long,
        delayMillis: suspend (Long) -> Unit,
        deleteExpiredBefore: suspend (Long) -> Unit,
    ) {
        // The clock is read again after each delay, so an early wake-up only waits the gap that
        // remains.
        while (true) {
            val now = currentTimeMillis()
            if (now >= expiryTimeMillis) break
            delayMillis(expiryTimeMillis - now)
        }
        // Deletion uses the fresh time rather than expiryTimeMillis, so it covers everything
        // expired up to the moment it runs.
        deleteExpiredBefore(currentTimeMillis())
    }
}
