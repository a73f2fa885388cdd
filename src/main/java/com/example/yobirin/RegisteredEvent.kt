/*
 * Describes one calendar occurrence registered for alarms, together with its alarm settings and
 * delivery progress, and derives its identity and a plain calendar event from those fields.
 */
package com.example.yobirin

import java.util.UUID

/**
 * Constructing without a registrationId draws a fresh random UUID each time.
 */
data class RegisteredEvent(
    val calendarId: Long,
    val eventId: Long,
    val beginMillis: Long,
    val endMillis: Long,
    val title: String,
    val isAllDay: Boolean,
    val isEnabled: Boolean,
    val sortMillis: Long,
    val expiresAtMillis: Long,
    val soundEnabled: Boolean = true,
    val vibrationEnabled: Boolean = true,
    val alarmProgress: String = AlarmProgress.PENDING.storedValue,
    val snoozeAtMillis: Long = 0L,
    val dayBeforeEnabled: Boolean = true,
    val alarmEnabled: Boolean = true,
    val dayBeforeDelivered: Boolean = false,
    val registrationId: String = UUID.randomUUID().toString(),
    val sourceSeriesEventId: Long? = null,
    val sourceOriginalInstanceTime: Long? = null,
    val sourceOriginalAllDay: Boolean? = null,
    val sourceOccurrenceKey: String? = null,
    val sourceIdentityState: String = "UNRESOLVED",
    val scheduleRevision: Long = 0L
) {
    /**
     * Recomputed on every access, so two occurrences of one event differ only by their begin time.
     */
    val identity: EventIdentity
        get() = EventIdentity(calendarId, eventId, beginMillis)

    /**
     * Copies only the six calendar fields, dropping alarm settings, progress and source tracking.
     */
    fun toCalendarEvent(): CalendarEvent {
        return CalendarEvent(
            calendarId = calendarId,
            eventId = eventId,
            beginMillis = beginMillis,
            endMillis = endMillis,
            title = title,
            isAllDay = isAllDay
        )
    }
}
