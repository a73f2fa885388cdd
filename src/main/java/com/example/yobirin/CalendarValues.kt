/*
 * Groups a calendar event's title, start and end milliseconds, and all-day flag.
 */
package com.example.yobirin

data class CalendarValues(
    val title: String,
    val beginMillis: Long,
    val endMillis: Long,
    val isAllDay: Boolean
)
