/*
 * Turns a registered timed event and new calendar values into a revised event plus fresh alarm
 * plans. It first validates its inputs. An unchanged time range yields a title-only update with no
 * plans. Otherwise start, end, sort and expiry move to the new start. The start alarm may be
 * marked completed, and plans are rebuilt from InitialAlarmPlans.
 */
package com.example.yobirin

import android.text.format.DateUtils

/** Builds the updated event and its alarm plans; plans that are already due are cancelled as skipped. */
object CalendarDbIntentPolicy {
    fun build(
        event: RegisteredEvent,
        target: CalendarValues,
        revision: Long,
        now: Long,
        snoozeEnabled: Boolean
    ): CalendarDbIntent {
        // Both sides must be timed and the new range non-empty, else IllegalArgumentException.
        require(!event.isAllDay && !target.isAllDay && target.endMillis > target.beginMillis)
        require(event.alarmProgress in setOf("PENDING", "COMPLETED", "SNOOZED"))
        // Fails on overflow when one day before the new start is not representable.
        java.lang.Math.subtractExact(target.beginMillis, DateUtils.DAY_IN_MILLIS)
        // Only the title changes here, so revision, progress and snooze stay as they were.
        if (event.beginMillis == target.beginMillis && event.endMillis == target.endMillis) {
            return CalendarDbIntent(event.copy(title = target.title), emptyList())
        }

        // A snooze counts as done when snoozing is off, it is already due, or it is not before the
        // new start.
        val completedStart = target.beginMillis <= now || (event.alarmProgress == "SNOOZED" && (!snoozeEnabled || event.snoozeAtMillis <= now || event.snoozeAtMillis >= target.beginMillis))
        val updated = event.copy(
            beginMillis = target.beginMillis,
            endMillis = target.endMillis,
            title = target.title,
            sortMillis = target.beginMillis,
            expiresAtMillis = target.beginMillis,
            alarmProgress = if (completedStart) "COMPLETED" else event.alarmProgress,
            snoozeAtMillis = if (completedStart) 0L else event.snoozeAtMillis,
            scheduleRevision = revision
        )
        val plans = InitialAlarmPlans.forEvent(updated).map {
            // A trigger exactly at now is also treated as past.
            if (it.triggerAtMillis <= now) it.copy(state = "CANCELLED", lastError = "SKIPPED_PAST") else it
        }
        return CalendarDbIntent(updated, plans)
    }
}
