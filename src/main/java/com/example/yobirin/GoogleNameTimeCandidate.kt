package com.example.yobirin

/** A single Google event's registered (before) and current (after) name and time. */
data class GoogleNameTimeCandidate(
    val registrationId: String,
    val scheduleRevision: Long,
    val before: CalendarValues,
    val after: CalendarValues,
    val uidAbsent: Boolean,
    val calendarSyncIdAbsent: Boolean
)
