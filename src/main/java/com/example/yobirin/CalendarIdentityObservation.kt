/*
 * Groups three separately wrapped read results: source events, a nullable identity candidate, and
 * a nullable list of same-sync event ids.
 */
package com.example.yobirin

data class CalendarIdentityObservation(
    val sources: CalendarReadResult<List<SourceCalendarEvent>>,
    val identity: CalendarReadResult<CalendarIdentityCandidate?>,
    val sameSyncEventIds: CalendarReadResult<List<Long>?>
)
