/*
 * Decides for each registered event whether a manual calendar follow can go ahead. Preflight
 * rejects unsupported baselines first. Compare then runs the single-identity evaluator and the
 * name/time comparator. It returns either a held item with a reason code or an item carrying the
 * new values.
 */
package com.example.yobirin

object ManualCalendarPolicy {

    fun before(event: RegisteredEvent): CalendarValues =
        CalendarValues(event.title, event.beginMillis, event.endMillis, event.isAllDay)

    /**
     * Builds a DEFERRED item with only the current values and the reason code, leaving after
     * values and approval null.
     */
    fun held(event: RegisteredEvent, reason: String): ManualCalendarItem =
        ManualCalendarItem(
            event.registrationId,
            before(event),
            NameTimeChangeKind.DEFERRED,
            reason,
        )

    /**
     * Checks run in order, so the first match names the reason; an all-day recurring event reports
     * ALL_DAY_UNSUPPORTED, not RECURRING.
     */
    fun preflight(
        event: RegisteredEvent,
        baseline: CalendarRegistrationBaseline?,
    ): String? = when {
        baseline == null -> "BASELINE_MISSING"
        event.isAllDay -> "ALL_DAY_UNSUPPORTED"
        baseline.sourceKind != "SINGLE" -> "RECURRING"
        baseline.accountType != "com.google" -> "NOT_GOOGLE"
        // Null and blank both count as missing for either identifier.
        baseline.accountName.isNullOrBlank() ||
            baseline.sourceSyncId.isNullOrBlank() -> "REQUIRED_ID_MISSING"
        else -> null
    }

    fun compare(
        event: RegisteredEvent,
        baseline: CalendarRegistrationBaseline?,
        head: CalendarFollowHead?,
        scope: CalendarScopeSession?,
        first: CalendarIdentityObservation,
        second: CalendarIdentityObservation,
        now: Long,
    ): ManualCalendarItem {
        // Preflight and the ringing check return before any evaluation, so the baseline passed on
        // below is never null.
        preflight(event, baseline)?.let { return held(event, it) }
        if (event.alarmProgress == "RINGING") return held(event, "RINGING")
        // Only an absent or still-unverified, unapproved scope counts as continuous
        val scopeObservation = if (
            scope == null ||
            scope.state == "UNVERIFIED" &&
            scope.approvedProfileVersion == null
        ) ScopeObservation.NO_DISCONTINUITY_OBSERVED
        else ScopeObservation.UNKNOWN
        val assessment = GoogleSingleIdentityEvaluator.evaluate(
            event,
            baseline,
            first,
            second,
            GoogleProfile.READER_TRIAL_ONLY,
            scopeObservation,
            head,
        )
        // The comparator runs before the candidate check, but its kind is only used when a
        // candidate exists.
        val result = GoogleNameTimeComparator.compare(assessment)
        // Falls back to IDENTITY_UNCERTAIN when the evaluator gives no candidate and no hold
        // reason.
        val candidate = assessment.candidate ?: return held(
            event,
            assessment.holdReason?.name ?: "IDENTITY_UNCERTAIN",
        )
        // A candidate starting exactly at now is also held, because the test is <=.
        if (candidate.after.beginMillis <= now) return held(event, "PAST_TIME")
        // The ready item carries the comparator's kind but no reason and no approval.
        return ManualCalendarItem(
            event.registrationId,
            before(event),
            result.kind,
            null,
            candidate.after,
        )
    }
}
