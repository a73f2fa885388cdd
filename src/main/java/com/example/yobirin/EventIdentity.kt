/*
 * Identifies a calendar event by calendar id, event id and begin time.
 */
package com.example.yobirin

data class EventIdentity(val calendarId: Long, val eventId: Long, val beginMillis: Long) {
    companion object {
        fun from(event: CalendarEvent): EventIdentity = event.identity
    }
}
