/*
 * Immutable value holding one registration's reconciliation status, attempt and success times, and
 * calendar event identity fields.
 */
package com.example.yobirin

/**
 * Only registrationId and scheduleRevision are required; defaults describe a deferred record with
 * unresolved identity, and copy() changes fields.
 */
data class CalendarReconciliationRecord(
    val registrationId: String,
    val scheduleRevision: Long,
    val settingsGeneration: Long = 0L,
    val identityState: String = "UNRESOLVED",
    val status: String = "DEFERRED",
    val deferredReason: String = "IDENTITY_NOT_CAPTURED",
    val lastAttemptMillis: Long? = null,
    val lastSuccessMillis: Long? = null,
    val accountName: String? = null,
    val accountType: String? = null,
    val calendarSyncId: String? = null,
    val observedEventId: Long? = null,
    val sourceUid: String? = null,
    val sourceSyncId: String? = null,
    val originalSyncId: String? = null,
    val originalId: Long? = null,
    val originalInstanceTime: Long? = null,
    val originalAllDay: Boolean? = null
)
