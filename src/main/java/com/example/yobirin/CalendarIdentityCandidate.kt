/*
 * Bundles one event's identifying values: calendar and event ids are always present, while
 * account, sync and original-event fields may each be null.
 */
package com.example.yobirin

data class CalendarIdentityCandidate(
    val calendarId: Long,
    val eventId: Long,
    val accountName: String?,
    val accountType: String?,
    val calendarSyncId: String?,
    val uid: String?,
    val syncId: String?,
    val originalSyncId: String?,
    val originalId: Long?,
    val originalInstanceTime: Long?,
    val originalAllDay: Boolean?
)
