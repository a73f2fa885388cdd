/*
 * Saves an event's notification options, then brings its scheduled reminders, shown notifications
 * and alarm playback in line with the stored row. Finally it closes the editor by clearing the
 * shared editing state.
 */
package com.example.yobirin

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun saveEventOptions(
    dao: RegisteredEventDao,
    event: RegisteredEvent,
    dayBefore: Boolean,
    alarm: Boolean,
    sound: Boolean,
    vibration: Boolean,
    context: Context,
    editingEvent: MutableState<RegisteredEvent?>
) {
    // The row is read before the write so that requiresReservationUpdate can compare the old
    // options with the new ones; reading it only afterwards would compare the updated row with
    // itself.
    val before = dao.getByRegistrationId(event.registrationId)
    dao.setNotificationOptionsByRegistrationId(event.registrationId, dayBefore, alarm, sound, vibration)
    dao.getByRegistrationId(event.registrationId)?.let { updated ->
        // Reschedule only when the changed options affect the reservation.
        if (BulkEventPolicy.requiresReservationUpdate(before, updated)) {
            ReminderScheduler.scheduleEvent(context, updated)
        }
        if (!updated.dayBeforeEnabled) {
            ReminderScheduler.cancelDisplayedNotification(context, updated, ReminderType.DAY_BEFORE)
        }
        if (!updated.alarmEnabled) {
            ReminderScheduler.cancelDisplayedNotification(context, updated, ReminderType.THIRTY_MINUTES)
        }
        AlarmPlaybackService.refresh(context)
    } ?: AlarmPlaybackService.refresh(context)
    editingEvent.value = null
}
