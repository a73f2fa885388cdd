/*
 * Adds a baseline check label to the change engine's decision without altering its kind or reason.
 * The label is appended as one more evidence entry. The first failing comparison between the
 * stored baseline, the registration and the current identity candidate picks the label.
 */
package com.example.yobirin

internal object CalendarBaselineComparison {
    fun evaluate(
        event: RegisteredEvent,
        baseline: CalendarRegistrationBaseline?,
        read: CalendarReadResult<List<SourceCalendarEvent>>,
        current: CalendarReadResult<CalendarIdentityCandidate>
    ): CalendarChangeDecision {
        val candidate = (current as? CalendarReadResult.Found)?.value
        // Branches are tried in order and the first match wins. No branch yields a passing label:
        // even a full identity match with no original-series fields ends as
        // SCOPE_CONTINUITY_UNVERIFIED.
        val baselineReason = when {
            baseline == null -> "REGISTRATION_BASELINE_MISSING"
            baseline.registrationId != event.registrationId ||
                baseline.calendarId != event.calendarId ||
                baseline.eventId != event.eventId -> "BASELINE_REGISTRATION_MISMATCH"
            baseline.sourceKind != "SINGLE" -> "RECURRING_OR_UNKNOWN_SOURCE"
            // When the baseline's candidates were not complete, its own stored reason is reused as
            // the label.
            baseline.evidenceLevel != "CANDIDATES_COMPLETE" -> baseline.reason
            candidate == null -> "CURRENT_IDENTITY_UNAVAILABLE"
            candidate.calendarId != baseline.calendarId ||
                candidate.eventId != baseline.eventId ||
                candidate.accountName != baseline.accountName ||
                candidate.accountType != baseline.accountType ||
                candidate.calendarSyncId != baseline.calendarSyncId ||
                candidate.uid != baseline.sourceUid ||
                candidate.syncId != baseline.sourceSyncId -> "IDENTITY_MISMATCH_OR_ID_REUSE"
            candidate.originalId != null || candidate.originalSyncId != null ||
                candidate.originalInstanceTime != null || candidate.originalAllDay != null ->
                "RECURRING_OCCURRENCE_UNRESOLVED"
            else -> "SCOPE_CONTINUITY_UNVERIFIED"
        }
        // No continuity proof is passed, so every path through the engine ends DEFERRED. A single
        // matching row stops at CONTINUITY_UNPROVEN.
        val base = CalendarChangeEngine.evaluate(event, read)
        return base.copy(evidence = base.evidence + "baseline=$baselineReason")
    }
}
