/*
 * Holds one legacy alarm's cleanup record: event identity, progress state, invalidation flag and
 * last error.
 */
package com.example.yobirin

data class LegacyAlarmCleanup(
    val registrationId: String,
    val calendarId: Long,
    val eventId: Long,
    val beginMillis: Long,
    val state: String = "PENDING",
    val invalidated: Boolean = false,
    val lastError: String? = null
)
