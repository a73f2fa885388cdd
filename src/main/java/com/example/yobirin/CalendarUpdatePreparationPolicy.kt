/*
 * Decides whether a deferred calendar registration baseline qualifies for update preparation, and
 * what schedule revision a planned change to an event's times would carry; the two functions are
 * pure and independent.
 */
package com.example.yobirin

object CalendarUpdatePreparationPolicy {
    /**
     * Every check must pass: exact status, source, evidence and reason strings, a "com.google"
     * account with non-blank names, a timed event, and all eight series and original-instance
     * fields null on both objects.
     */
    fun baselineEligible(
        baseline: CalendarRegistrationBaseline,
        current: RegisteredEvent,
    ): Boolean = baseline.matchesRegistration(current) &&
        baseline.status == "DEFERRED" &&
        baseline.sourceKind == "SINGLE" &&
        baseline.evidenceLevel in setOf(
            "CANDIDATES_COMPLETE",
            "INCOMPLETE",
        ) &&
        baseline.reason in setOf(
            "IDENTITY_FIELDS_MISSING",
            "SCOPE_CONTINUITY_UNVERIFIED",
        ) &&
        baseline.accountType == "com.google" &&
        !baseline.accountName.isNullOrBlank() &&
        !baseline.sourceSyncId.isNullOrBlank() &&
        !current.isAllDay &&
        listOf(
            baseline.originalId,
            baseline.originalSyncId,
            baseline.originalInstanceTime,
            baseline.originalAllDay,
            current.sourceSeriesEventId,
            current.sourceOriginalInstanceTime,
            current.sourceOriginalAllDay,
            current.sourceOccurrenceKey,
        ).all { it == null }

    /**
     * Null means no update is planned; it is returned for all-day events, empty or inverted target
     * ranges, or a ringing alarm.
     */
    fun plannedRevision(
        current: RegisteredEvent,
        target: CalendarValues,
    ): Long? = if (
        current.isAllDay ||
        target.isAllDay ||
        target.endMillis <= target.beginMillis ||
        current.alarmProgress == "RINGING"
    ) {
        null
    } else if (current.beginMillis == target.beginMillis && current.endMillis == target.endMillis) {
        // Unchanged times keep the revision; a moved time bumps it, e.g. revision 4 becomes 5.
        current.scheduleRevision
    } else if (current.scheduleRevision == Long.MAX_VALUE) {
        // Incrementing would overflow, so no revision is offered.
        null
    } else {
        current.scheduleRevision + 1L
    }
}
