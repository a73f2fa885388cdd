/*
 * Represents one calendar event instance, turns it into a RegisteredEvent with reminder timing,
 * and formats its start for display. All-day events are read as a UTC date. That date is mapped
 * onto local-zone midnights and a 09:00 reminder on the previous day. Timed events get a reminder
 * 30 minutes before start. Conversion returns null once that reminder time is not after now, which
 * also drives availableForImport.
 */
package com.example.yobirin

import android.content.Context
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

data class CalendarEvent(
    val calendarId: Long,
    val eventId: Long,
    val beginMillis: Long,
    val endMillis: Long,
    val title: String,
    val isAllDay: Boolean
) {
    /**
     * Includes the begin time, so instances with the same ids but different starts differ.
     */
    val identity: EventIdentity
        get() = EventIdentity(calendarId, eventId, beginMillis)

    /**
     * False once the pre-event reminder time has passed, as registration would drop the event.
     */
    val availableForImport: Boolean
        get() = toRegisteredEvent(System.currentTimeMillis()) != null

    fun toRegisteredEvent(nowMillis: Long): RegisteredEvent? {
        val zone = ZoneId.systemDefault()
        val (preEventAtMillis, expiresAtMillis, sortMillis) = if (isAllDay) {
            // The date comes from UTC, while the times below use the device's local zone.
            val day = Instant.ofEpochMilli(beginMillis).atZone(ZoneOffset.UTC).toLocalDate()
            // For date D, the reminder is at 09:00 local time on the day before D.
            val dayBeforeAtMillis = LocalDateTime.of(day.minusDays(1), LocalTime.of(9, 0))
                .atZone(zone).toInstant().toEpochMilli()
            val dayEnd = day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
            val dayStart = day.atStartOfDay(zone).toInstant().toEpochMilli()
            // The order is pre-event time, expiry time (next local midnight), then sort
            // time (this day's local midnight).
            Triple(dayBeforeAtMillis, dayEnd, dayStart)
        } else {
            // 30 minutes before the start
            Triple(beginMillis - 1_800_000L, beginMillis, beginMillis)
        }
        // A reminder time equal to now also drops the event.
        if (preEventAtMillis <= nowMillis) return null
        // The unnamed flags are true, then two that are set only for timed events; the alarm is on
        // only for timed events.
        return RegisteredEvent(calendarId, eventId, beginMillis, endMillis, title, isAllDay,
            true, sortMillis, expiresAtMillis, !isAllDay, !isAllDay,
            dayBeforeEnabled = true, alarmEnabled = !isAllDay)
    }

    fun displayDateTime(context: Context): String {
        val locale = context.resources.configuration.locales[0]
        return if (isAllDay) {
            // Uses the same UTC date as conversion, so the shown day matches the registered one.
            val day = Instant.ofEpochMilli(beginMillis).atZone(ZoneOffset.UTC).toLocalDate()
            day.format(DateTimeFormatter.ofPattern("M/d (EEE)", locale)) +
                "  " + context.getString(R.string.all_day)
        } else {
            Instant.ofEpochMilli(beginMillis).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("M/d (EEE)  HH:mm", locale))
        }
    }
}
