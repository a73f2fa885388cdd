/*
 * Outcome of one evaluation. The after field is set only for UPDATED or UNCHANGED and is null for
 * DEFERRED and DELETED.
 */
package com.example.yobirin

data class CalendarChangeDecision(
    val kind: CalendarChangeKind,
    val reason: CalendarChangeReason,
    val registrationId: String,
    val scheduleRevision: Long,
    val before: CalendarValues,
    val after: CalendarValues?,
    val observedRows: List<SourceCalendarEvent>,
    val continuityProof: CalendarContinuityProof?,
    val evidence: List<String>,
)
