/*
 * A value-compared snapshot of one calendar event. Its nullable fields allow timing, recurrence,
 * original-instance and status data to be absent, and deleted is a plain flag.
 */
package com.example.yobirin

data class SourceCalendarEvent(
    val calendarId: Long,
    val eventId: Long,
    val title: String,
    val startMillis: Long?,
    val endMillis: Long?,
    val duration: String?,
    val isAllDay: Boolean,
    val timeZone: String?,
    val recurrenceRule: String?,
    val recurrenceDates: String?,
    val exceptionRule: String?,
    val exceptionDates: String?,
    val originalId: Long?,
    val originalInstanceTime: Long?,
    val originalAllDay: Boolean?,
    val originalSyncId: String?,
    val status: Int?,
    val deleted: Boolean
)
