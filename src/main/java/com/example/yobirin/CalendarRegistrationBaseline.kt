/*
 * Records a snapshot of one calendar event registration (title, times, all-day flag, account and
 * sync identifiers) and checks whether a registered event still agrees with it.
 */
package com.example.yobirin

/**
 * When no status is passed, it defaults to "DEFERRED".
 */
data class CalendarRegistrationBaseline(
    val registrationId: String,
    val calendarId: Long,
    val eventId: Long,
    val capturedAtMillis: Long,
    val snapshotTitle: String,
    val snapshotBeginMillis: Long,
    val snapshotEndMillis: Long,
    val snapshotAllDay: Boolean,
    val sourceKind: String,
    val evidenceLevel: String,
    val reason: String,
    val accountName: String?,
    val accountType: String?,
    val calendarSyncId: String?,
    val sourceUid: String?,
    val sourceSyncId: String?,
    val originalSyncId: String?,
    val originalId: Long?,
    val originalInstanceTime: Long?,
    val originalAllDay: Boolean?,
    val status: String = "DEFERRED"
) {
    /**
     * Returns true only when the registration, calendar and event ids, title, begin, end and
     * all-day flag all equal the event's. Account, sync, original-instance, evidence and status
     * fields are not compared, so differences there still count as a match.
     */
    fun matchesRegistration(event: RegisteredEvent): Boolean =
        registrationId == event.registrationId &&
            calendarId == event.calendarId &&
            eventId == event.eventId &&
            snapshotTitle == event.title &&
            snapshotBeginMillis == event.beginMillis &&
            snapshotEndMillis == event.endMillis &&
            snapshotAllDay == event.isAllDay
}
