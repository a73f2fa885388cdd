/*
 * Decides whether a registered calendar event is unchanged, updated, deleted or must be deferred,
 * from one calendar read and an optional continuity proof. Checks run in a fixed order: read
 * outcome, row count, calendar id, continuity proof, recurrence, occurrence identity, deletion or
 * cancellation, then value validity. The first check that fails returns DEFERRED with its reason.
 * Each decision carries the rows read and the evidence entries gathered up to that point.
 */
package com.example.yobirin

import android.provider.CalendarContract

object CalendarChangeEngine {
    fun evaluate(
        registered: RegisteredEvent,
        read: CalendarReadResult<List<SourceCalendarEvent>>,
        continuity: CalendarContinuityProof? = null
    ): CalendarChangeDecision {
        val before = CalendarValues(
            title = registered.title,
            beginMillis = registered.beginMillis,
            endMillis = registered.endMillis,
            isAllDay = registered.isAllDay
        )
        // Any non-Found result leaves rows empty.
        val rows = (read as? CalendarReadResult.Found)?.value?.toList().orEmpty()
        // Evidence always starts with the read result's class name, for example read=Found.
        val evidence = mutableListOf("read=${read::class.java.simpleName}")

        // Snapshots the evidence collected so far. The after field is always null here.
        fun deferred(reason: CalendarChangeReason) = CalendarChangeDecision(
            CalendarChangeKind.DEFERRED,
            reason,
            registered.registrationId,
            registered.scheduleRevision,
            before,
            null,
            rows,
            continuity,
            evidence.toList()
        )

        when (read) {
            CalendarReadResult.Empty -> return deferred(CalendarChangeReason.EMPTY_RESULT)
            CalendarReadResult.PermissionDenied ->
                return deferred(CalendarChangeReason.PERMISSION_DENIED)
            CalendarReadResult.NullCursor -> return deferred(CalendarChangeReason.NULL_CURSOR)
            is CalendarReadResult.Failed -> {
                evidence += "failure=${read.cause::class.java.name}"
                return deferred(CalendarChangeReason.READ_FAILURE)
            }

            is CalendarReadResult.SourceUnknown -> {
                evidence += "unknown=${read.reason}"
                return deferred(CalendarChangeReason.SOURCE_UNKNOWN)
            }

            is CalendarReadResult.Found -> Unit
        }

        // A Found result holding an empty list is reported the same way as Empty.
        if (rows.isEmpty()) return deferred(CalendarChangeReason.EMPTY_RESULT)
        // Two or more rows cannot be told apart, so they defer as AMBIGUOUS_ROWS.
        if (rows.size != 1) return deferred(CalendarChangeReason.AMBIGUOUS_ROWS)
        val row = rows.single()
        evidence += "calendar=${row.calendarId}; event=${row.eventId}"
        if (registered.calendarId != row.calendarId) {
            return deferred(CalendarChangeReason.IDENTITY_CONFLICT)
        }
        // A missing proof, or any blank scope or token, counts as unproven. Such a proof never
        // reaches the equality checks below.
        if (continuity == null || continuity.expectedScope.isBlank() || continuity.observedScope.isBlank() ||
            continuity.expectedSourceToken.isBlank() || continuity.observedSourceToken.isBlank()
        ) {
            return deferred(CalendarChangeReason.CONTINUITY_UNPROVEN)
        }
        // The proof must name this registration, and the observed scope and token must equal the
        // expected ones.
        if (continuity.registrationId != registered.registrationId ||
            continuity.expectedScope != continuity.observedScope ||
            continuity.expectedSourceToken != continuity.observedSourceToken
        ) {
            return deferred(CalendarChangeReason.IDENTITY_CONFLICT)
        }
        evidence += "independent source continuity supplied and matched"

        // Any non-blank recurrence or exception field marks the row as a series. Null and blank
        // strings are both treated as absent.
        val recurring = listOf(
            row.recurrenceRule,
            row.recurrenceDates,
            row.exceptionRule,
            row.exceptionDates
        ).any { !it.isNullOrBlank() }
        if (recurring) return deferred(CalendarChangeReason.SERIES_REQUIRES_EXPANSION)

        // Each side is an occurrence when any of its original-series fields is set. Either side
        // being one sends the evaluation down the occurrence path.
        val rowIsOccurrence =
            row.originalId != null || row.originalInstanceTime != null ||
                row.originalAllDay != null || row.originalSyncId != null
        val registrationIsOccurrence =
            registered.sourceSeriesEventId != null || registered.sourceOriginalInstanceTime != null ||
                registered.sourceOriginalAllDay != null
        if (rowIsOccurrence || registrationIsOccurrence) {
            if (registered.sourceIdentityState != "RESOLVED") {
                return deferred(CalendarChangeReason.OCCURRENCE_UNRESOLVED)
            }
            // Every series id, instance time and all-day value must be present on both sides, and
            // the occurrence key must be non-blank.
            if (
                registered.sourceOccurrenceKey.isNullOrBlank() ||
                registered.sourceSeriesEventId == null ||
                registered.sourceOriginalInstanceTime == null ||
                registered.sourceOriginalAllDay == null ||
                row.originalId == null || row.originalInstanceTime == null ||
                row.originalAllDay == null
            ) {
                return deferred(CalendarChangeReason.OCCURRENCE_UNRESOLVED)
            }
            if (
                registered.sourceSeriesEventId != row.originalId ||
                registered.sourceOriginalInstanceTime != row.originalInstanceTime ||
                registered.sourceOriginalAllDay != row.originalAllDay
            ) {
                return deferred(CalendarChangeReason.IDENTITY_CONFLICT)
            }
            evidence += "original series/time/all-day matched; key=${registered.sourceOccurrenceKey}"
        } else {
            // A single event must not carry an occurrence key. If it does, the registration is
            // treated as an unresolved occurrence.
            if (registered.sourceOccurrenceKey != null) {
                return deferred(CalendarChangeReason.OCCURRENCE_UNRESOLVED)
            }
            if (registered.eventId != row.eventId) return deferred(CalendarChangeReason.IDENTITY_CONFLICT)
            evidence += "single event calendar/id matched in verified lineage"
        }

        // The deleted flag is checked before status and values and gives DELETED with after null.
        if (row.deleted) {
            return CalendarChangeDecision(
                CalendarChangeKind.DELETED,
                CalendarChangeReason.EXPLICIT_DELETION,
                registered.registrationId,
                registered.scheduleRevision,
                before,
                null,
                rows,
                continuity,
                evidence.toList()
            )
        }
        // A canceled status alone does not count as deletion, so it defers.
        if (row.status == CalendarContract.Events.STATUS_CANCELED) {
            return deferred(CalendarChangeReason.CANCELLATION_UNCONFIRMED)
        }

        val begin = row.startMillis ?: return deferred(CalendarChangeReason.INVALID_VALUES)
        val end = row.endMillis ?: return deferred(CalendarChangeReason.INVALID_VALUES)
        // A zero or negative span is rejected; for example begin 1000 and end 1000 gives
        // INVALID_VALUES.
        if (end <= begin) return deferred(CalendarChangeReason.INVALID_VALUES)
        val after = CalendarValues(row.title, begin, end, row.isAllDay)
        // Data class equality compares title, begin, end and all-day together. Any one difference
        // makes the result UPDATED.
        val changed = before != after
        return CalendarChangeDecision(
            if (changed) CalendarChangeKind.UPDATED else CalendarChangeKind.UNCHANGED,
            if (changed) CalendarChangeReason.VALUES_CHANGED else CalendarChangeReason.SAME_VALUES,
            registered.registrationId,
            registered.scheduleRevision,
            before,
            after,
            rows,
            continuity,
            evidence.toList()
        )
    }
}
