/*
 * Decides whether a registered single Google calendar event may have its name and time compared,
 * returning either a hold reason or a candidate with before and after values. evaluate runs its
 * gates in a fixed order: baseline binding and status, profile and scope, the two read
 * observations, then account, identifiers, recurrence, status, all-day flag and times. The first
 * gate that fails returns through hold. readHold turns reads that are not Found into reasons, and
 * sameOptionalId compares identifiers that may be absent on both sides. A GoogleNameTimeCandidate
 * is built only after every gate passes.
 */
package com.example.yobirin

import android.provider.CalendarContract

internal object GoogleSingleIdentityEvaluator {
    fun evaluate(
        event: RegisteredEvent,
        baseline: CalendarRegistrationBaseline?,
        first: CalendarIdentityObservation,
        second: CalendarIdentityObservation,
        profile: GoogleProfile = GoogleProfile.UNVALIDATED,
        scope: ScopeObservation = ScopeObservation.UNKNOWN,
        head: CalendarFollowHead? = null,
    ): OperationIdentityAssessment {
        if (baseline == null) return hold(IdentityHoldReason.BASELINE_MISSING)
        // With a follow head, binding needs four things: the head matches the event, its content
        // version is not negative, its stored baseline timestamp and fingerprint equal the current
        // baseline's, and the baseline ids equal the event's. Without a head, the baseline's own
        // registration match decides.
        val baselineBound =
            if (head == null) {
                baseline.matchesRegistration(event)
            } else {
                head.matches(event) && head.contentVersion >= 0 &&
                    head.baselineCapturedAtMillis == baseline.capturedAtMillis &&
                    head.baselineFingerprint == CalendarUpdateFingerprint.baseline(baseline) &&
                    baseline.registrationId == event.registrationId &&
                    baseline.calendarId == event.calendarId &&
                    baseline.eventId == event.eventId
            }
        // Only a baseline that is DEFERRED qualifies. Its evidence level must be one of the two
        // listed, and its reason must be missing identity fields or unverified scope continuity.
        if (
            !baselineBound ||
            baseline.status != "DEFERRED" ||
            baseline.evidenceLevel !in setOf(
                "CANDIDATES_COMPLETE",
                "INCOMPLETE",
            ) ||
            baseline.reason !in setOf(
                "IDENTITY_FIELDS_MISSING",
                "SCOPE_CONTINUITY_UNVERIFIED",
            )
        ) return hold(IdentityHoldReason.BASELINE_INVALID)
        if (profile != GoogleProfile.READER_TRIAL_ONLY) {
            return hold(IdentityHoldReason.PROFILE_UNVALIDATED)
        }
        if (scope != ScopeObservation.NO_DISCONTINUITY_OBSERVED) {
            return hold(IdentityHoldReason.SCOPE_UNCERTAIN)
        }

        // The six reads are checked in this order, so the first one that is not Found sets the
        // reason. For example, a failed first.sources is reported even if second.identity was
        // denied.
        listOf(
            first.sources, first.identity, first.sameSyncEventIds,
            second.sources, second.identity, second.sameSyncEventIds,
        ).firstNotNullOfOrNull(::readHold)?.let { return hold(it) }
        // The two observations must be equal, so data that changed between the two reads is held
        // rather than trusted.
        if (first != second) return hold(IdentityHoldReason.READS_CHANGED)

        // These casts hold because readHold returned null for every read, which means each read is
        // Found.
        val sources = (first.sources as CalendarReadResult.Found<List<SourceCalendarEvent>>).value
        val sameSync = (first.sameSyncEventIds as CalendarReadResult.Found<List<Long>>).value
        if (sources.isEmpty() || sameSync.isEmpty()) {
            return hold(IdentityHoldReason.EMPTY)
        }
        // There must be exactly one source row and one same-sync id. Two rows of either kind give
        // AMBIGUOUS rather than a choice between them.
        if (sources.size != 1 || sameSync.size != 1) {
            return hold(IdentityHoldReason.AMBIGUOUS)
        }
        val source = sources.single()
        val identity = (first.identity as CalendarReadResult.Found<CalendarIdentityCandidate>).value
        if (
            baseline.accountType != "com.google" ||
            identity.accountType != "com.google"
        ) {
            return hold(IdentityHoldReason.NOT_GOOGLE)
        }
        // An empty or blank string counts as missing, just like null.
        if (listOf(
                baseline.accountName,
                baseline.sourceSyncId,
                identity.accountName,
                identity.syncId,
            ).any { it.isNullOrBlank() }
        ) {
            return hold(IdentityHoldReason.REQUIRED_ID_MISSING)
        }
        // The baseline, identity, source and the single same-sync id must all name the same
        // calendar, event, account and sync id. If any of them differs, for example the same event
        // id now carrying another sync id, the event is held as a mismatch or reuse.
        if (
            baseline.calendarId != identity.calendarId ||
            baseline.eventId != identity.eventId ||
            source.calendarId != baseline.calendarId ||
            source.eventId != baseline.eventId ||
            sameSync.single() != baseline.eventId ||
            identity.accountName != baseline.accountName ||
            identity.accountType != baseline.accountType ||
            identity.syncId != baseline.sourceSyncId ||
            !sameOptionalId(baseline.sourceUid, identity.uid) ||
            !sameOptionalId(baseline.calendarSyncId, identity.calendarSyncId)
        ) {
            return hold(IdentityHoldReason.ID_MISMATCH_OR_REUSE)
        }
        // The event counts as recurring if the baseline kind is anything but SINGLE, any
        // recurrence text is present, or any of the four objects has an original-instance field
        // set.
        if (baseline.sourceKind != "SINGLE" ||
            listOf(
                source.recurrenceRule,
                source.recurrenceDates,
                source.exceptionRule,
                source.exceptionDates,
            ).any { !it.isNullOrBlank() } ||
            listOf(
                baseline.originalId,
                baseline.originalSyncId,
                baseline.originalInstanceTime,
                baseline.originalAllDay,
                identity.originalId,
                identity.originalSyncId,
                identity.originalInstanceTime,
                identity.originalAllDay,
                source.originalId,
                source.originalSyncId,
                source.originalInstanceTime,
                source.originalAllDay,
                event.sourceSeriesEventId,
                event.sourceOriginalInstanceTime,
                event.sourceOriginalAllDay,
                event.sourceOccurrenceKey,
            ).any { it != null }
        ) {
            return hold(IdentityHoldReason.RECURRING)
        }
        // A deleted row, or any status other than tentative or confirmed (such as canceled), is
        // left for separate handling.
        if (
            source.deleted ||
            source.status !in listOf(
                CalendarContract.Events.STATUS_TENTATIVE,
                CalendarContract.Events.STATUS_CONFIRMED,
            )
        ) {
            return hold(IdentityHoldReason.DELETION_REQUIRES_SEPARATE_PROOF)
        }
        if (event.isAllDay || source.isAllDay) {
            return hold(IdentityHoldReason.ALL_DAY_UNSUPPORTED)
        }
        val sourceStart = source.startMillis
        val sourceEnd = source.endMillis
        if (sourceStart == null || sourceEnd == null) {
            return hold(IdentityHoldReason.INVALID_TIMES)
        }
        // A zero-length event, where end equals start, is also rejected.
        if (sourceEnd <= sourceStart) {
            return hold(IdentityHoldReason.INVALID_TIMES)
        }
        // The before values come from the stored registration and the after values from the
        // current source row. The two absence flags record whether uid and calendar sync id were
        // null in the identity read.
        return OperationIdentityAssessment(
            holdReason = null,
            candidate = GoogleNameTimeCandidate(
                registrationId = event.registrationId,
                scheduleRevision = event.scheduleRevision,
                before = CalendarValues(
                    event.title, event.beginMillis, event.endMillis, event.isAllDay
                ),
                after = CalendarValues(
                    source.title, sourceStart, sourceEnd, source.isAllDay
                ),
                uidAbsent = identity.uid == null,
                calendarSyncIdAbsent = identity.calendarSyncId == null,
            ),
        )
    }

    private fun hold(reason: IdentityHoldReason) =
        OperationIdentityAssessment(candidate = null, holdReason = reason)

    /**
     * Both null gives true. One null gives false. A blank old value gives false even when current
     * is the same blank string, so ("", "") is false.
     */
    private fun sameOptionalId(old: String?, current: String?): Boolean =
        if (old == null && current == null) true else !old.isNullOrBlank() && old == current

    /**
     * The when is the function's value, so it must cover every read result type, and only Found
     * yields no reason.
     */
    private fun readHold(read: CalendarReadResult<*>): IdentityHoldReason? =
        when (read) {
            is CalendarReadResult.Found -> null
            CalendarReadResult.Empty -> IdentityHoldReason.EMPTY
            CalendarReadResult.PermissionDenied -> IdentityHoldReason.PERMISSION_DENIED
            CalendarReadResult.NullCursor -> IdentityHoldReason.NULL_CURSOR
            is CalendarReadResult.Failed -> IdentityHoldReason.READ_FAILED
            is CalendarReadResult.SourceUnknown -> IdentityHoldReason.SOURCE_UNKNOWN
        }
}
