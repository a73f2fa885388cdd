/*
 * Builds the alarm reservations for a registered event at its current schedule revision. A
 * day-before reminder is added if it is enabled and not yet delivered. For timed events with
 * alarms, a thirty-minute reminder or a snooze follows, depending on alarm progress. A disabled
 * event gets an empty list.
 */
package com.example.yobirin

import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset

internal object InitialAlarmPlans {
    fun forEvent(
        event: RegisteredEvent,
        zone: ZoneId = ZoneId.systemDefault(),
    ): List<AlarmReservationPlan> {
        if (!event.isEnabled) return emptyList()
        return buildList {
            if (event.dayBeforeEnabled && !event.dayBeforeDelivered) {
                addPlan(
                    event,
                    "day_before",
                    if (event.isAllDay) {
                        // The all-day begin is read as a UTC date, and the reminder is 09:00 on
                        // the previous day in the given zone. For example, a begin at midnight UTC
                        // on the 10th gives 09:00 local time on the 9th.
                        Instant.ofEpochMilli(event.beginMillis)
                            .atZone(ZoneOffset.UTC).toLocalDate()
                            .minusDays(1).atTime(LocalTime.of(9, 0))
                            .atZone(zone).toInstant().toEpochMilli()
                    } else {
                        // For a timed event, the reminder is exactly 86,400,000 ms before the
                        // start, whatever the calendar day length.
                        event.beginMillis - 24 * 60 * 60 * 1000L
                    },
                )
            }
            if (!event.isAllDay && event.alarmEnabled) {
                // Progress values other than pending and snoozed add no plan.
                when (event.alarmProgress) {
                    AlarmProgress.PENDING.storedValue ->
                        addPlan(event, "thirty_minutes", event.beginMillis - 30 * 60 * 1000L)
                    AlarmProgress.SNOOZED.storedValue ->
                        if (event.snoozeAtMillis in 1..<event.expiresAtMillis) {
                            addPlan(event, "snooze", event.snoozeAtMillis)
                        }
                }
            }
        }
    }

    private fun MutableList<AlarmReservationPlan>.addPlan(
        event: RegisteredEvent,
        reminderType: String,
        triggerAtMillis: Long,
    ) {
        add(
            AlarmReservationPlan(
                registrationId = event.registrationId,
                reminderType = reminderType,
                scheduleRevision = event.scheduleRevision,
                triggerAtMillis = triggerAtMillis,
            ),
        )
    }
}
