/*
 * Per-calendar scope state; defaults to epoch zero, UNVERIFIED, and no approved profile or
 * invalidation.
 */
package com.example.yobirin

data class CalendarScopeSession(
    val calendarId: Long,
    val epoch: Long = 0L,
    val state: String = "UNVERIFIED",
    val approvedProfileVersion: String? = null,
    val invalidationReason: String? = null
)
