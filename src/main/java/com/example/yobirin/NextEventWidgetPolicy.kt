/*
 * Chooses which event a next-event widget shows. It keeps enabled, unexpired events that still
 * have a future day-before reminder or an active alarm, ranks them, and returns the first with its
 * flags.
 */
package com.example.yobirin

import java.time.ZoneId
import kotlin.ranges.coerceAtLeast

internal object NextEventWidgetPolicy {
    fun select(
        events: List<RegisteredEvent>,
        now: Long,
        snoozeEnabled: Boolean,
        zone: ZoneId = ZoneId.systemDefault(),
    ): NextEventWidgetState {
        // Disabled or expired events drop out even when alarms remain.
        val candidates = events.filter { event ->
            event.isEnabled &&
                event.expiresAtMillis > now &&
                (hasDayBeforeAlarm(event, now, zone) || hasAlarm(event, snoozeEnabled))
        }
        // Ties on sortMillis fall to calendarId, eventId, then registrationId, so the same input
        // always picks the same event.
        val ranked = candidates.sortedWith(
            compareBy<RegisteredEvent> { it.sortMillis }
                .thenBy { it.calendarId }
                .thenBy { it.eventId }
                .thenBy { it.registrationId },
        )
        val event = ranked.firstOrNull()
        return NextEventWidgetState(
            event = event,
            otherCount = (ranked.size - 1).coerceAtLeast(0),
            hasRegistrations = events.isNotEmpty(),
            dayBefore = event?.let { hasDayBeforeAlarm(it, now, zone) } ?: false,
            alarm = event?.let { hasAlarm(it, snoozeEnabled) } ?: false,
        )
    }

    /**
     * Reminders that have already passed do not count.
     */
    private fun hasDayBeforeAlarm(
        event: RegisteredEvent,
        now: Long,
        zone: ZoneId,
    ): Boolean =
        InitialAlarmPlans.forEvent(event, zone).any { plan ->
            plan.reminderType == "day_before" &&
                plan.triggerAtMillis > now
        }

    /**
     * All-day events never count. A snoozed alarm counts only when snoozing is on and its snooze
     * time is set and falls before expiry.
     */
    private fun hasAlarm(event: RegisteredEvent, snoozeEnabled: Boolean): Boolean =
        !event.isAllDay &&
            event.alarmEnabled &&
            when (event.alarmProgress) {
                "PENDING",
                "RINGING",
                -> true
                "SNOOZED" ->
                    snoozeEnabled &&
                        event.snoozeAtMillis > 0L &&
                        event.snoozeAtMillis < event.expiresAtMillis
                else -> false
            }
}
