/*
 * Deletes expired events, then publishes the remaining list to the UI state and reschedules
 * reminders from that same list.
 */
package com.example.yobirin

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun refreshReminderState(
    dao: RegisteredEventDao,
    context: Context,
    registeredEvents: MutableState<List<RegisteredEvent>>
) {
    dao.deleteExpired(System.currentTimeMillis())
    val refreshed = dao.getAll()
    registeredEvents.value = refreshed
    ReminderScheduler.scheduleAll(context, refreshed)
}
