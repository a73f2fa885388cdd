/*
 * Holds one legacy alarm's event identity and its migration phase, starting at LEGACY_ACTIVE.
 */
package com.example.yobirin

data class LegacyAlarmMigration(
    val registrationId: String,
    val calendarId: Long,
    val eventId: Long,
    val beginMillis: Long,
    val phase: String = "LEGACY_ACTIVE"
)
