/*
 * Watches stored events and follow settings, waits until the earliest expiry derived from them,
 * then deletes expired events. If that fails, it retries every five seconds.
 */
package com.example.yobirin

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal suspend fun observeExpiries(
    dao: RegisteredEventDao,
) {
    // A change in either flow recomputes the next expiry, and collectLatest cancels any pending
    // wait or retry.
    combine(
        dao.observeAll(),
        dao.observeFollowSettings(),
    ) { events, settings ->
        ForegroundExpiryCleanup.nextExpiry(
            events = events,
            calendarFollowEnabled = settings?.enabled == true,
        )
    }.collectLatest { nextExpiry ->
        if (nextExpiry == null) {
            // Null means nothing is due, so it stays idle until either flow emits again.
            return@collectLatest
        }
        // Retry the cleanup until it succeeds or the collection is cancelled.
        while (true) {
            try {
                ForegroundExpiryCleanup.awaitAndClean(
                    expiryTimeMillis = nextExpiry,
                    currentTimeMillis = System::currentTimeMillis,
                    delayMillis = { delay(it) },
                    deleteExpiredBefore = dao::deleteExpired,
                )
                break
            } catch (throwable: CancellationException) {
                // Rethrown so that cancellation is not caught below and retried as a failure.
                throw throwable
            } catch (e: Exception) {
                Log.w("YobirinExpiry", "CLEANUP_RETRY")
                delay(5_000)
            }
        }
    }
}
