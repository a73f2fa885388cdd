/*
 * Reacts to a change of the snooze setting: if disabled, it completes every stored snooze first,
 * then it always runs alarm recovery and refreshes playback.
 */
package com.example.yobirin

import android.content.Context

suspend fun refreshSnoozedAlarms(
    enabled: Boolean,
    dao: RegisteredEventDao,
    context: Context,
) {
    // When disabled, finish every pending snooze before re-scheduling alarms.
    if (!enabled) {
        // Each snooze is completed by its calendar id, event id and start time.
        dao.getSnoozedEvents().forEach { snoozed ->
            dao.completeSnooze(
                calendarId = snoozed.calendarId,
                eventId = snoozed.eventId,
                beginMillis = snoozed.beginMillis,
            )
        }
    }

    AlarmRecovery.run(context)
    AlarmPlaybackService.refresh(context)
}
