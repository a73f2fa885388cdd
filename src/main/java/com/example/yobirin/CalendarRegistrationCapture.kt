/*
 * Builds a CalendarRegistrationBaseline for a registered event from two injected reads, a source
 * row and an identity row, and assigns exactly one reason code. Checks run in a fixed order and
 * the first failure wins. Only when every check passes are both rows read a second time, and
 * recurrence or missing identity fields can still mark the evidence incomplete. Identity fields
 * are copied into the baseline whenever the identity read succeeded.
 */
package com.example.yobirin

import android.provider.CalendarContract

class CalendarRegistrationCapture(
    private val readSource: (Long, Long) -> CalendarReadResult<SourceCalendarEvent>,
    private val readIdentity: (Long, Long) -> CalendarReadResult<CalendarIdentityCandidate>,
    private val now: () -> Long = System::currentTimeMillis
) {
    fun capture(event: RegisteredEvent): CalendarRegistrationBaseline {
        val sourceRead = readSource(event.calendarId, event.eventId)
        val source = (sourceRead as? CalendarReadResult.Found)?.value
        // Skipped when the source read fails, which leaves identityRead null; that case is already
        // reported under the SOURCE_ prefix, so readReason is only asked about an identity read
        // that actually ran.
        val identityRead = source?.let { readIdentity(event.calendarId, event.eventId) }
        val identity = (identityRead as? CalendarReadResult.Found)?.value
        val baselineReason = when {
            // For example, a source read returning Empty yields SOURCE_EMPTY, and a SourceUnknown
            // read appends its reason's enum name.
            source == null -> "SOURCE_${readReason(sourceRead)}"
            identity == null -> "IDENTITY_${readReason(identityRead)}"
            !sameIdentity(event, source, identity) -> "SOURCE_ID_MISMATCH"
            // Snapshot comparison comes before the deletion check, so a deleted or cancelled row
            // whose title or times also changed reports IMPORT_SNAPSHOT_MISMATCH.
            source.title != event.title || source.startMillis != event.beginMillis -> "IMPORT_SNAPSHOT_MISMATCH"
            source.endMillis != event.endMillis || source.isAllDay != event.isAllDay -> "IMPORT_SNAPSHOT_MISMATCH"
            source.deleted || source.status == CalendarContract.Events.STATUS_CANCELED -> "SOURCE_DELETED_OR_CANCELLED"
            !sameOccurrence(source, identity) -> "SOURCE_METADATA_MISMATCH"
            else -> "SCOPE_CONTINUITY_UNVERIFIED"
        }
        // A blank string counts as absent, so an empty recurrence rule does not make the event
        // recurring.
        val hasRule = source?.recurrenceRule.isNullOrBlank().not() ||
            source?.recurrenceDates.isNullOrBlank().not() ||
            source?.exceptionRule.isNullOrBlank().not() ||
            source?.exceptionDates.isNullOrBlank().not()
        val hasOccurrenceMetadata = source?.originalId != null ||
            source?.originalInstanceTime != null ||
            source?.originalAllDay != null ||
            source?.originalSyncId != null
        // Null when the source is missing, so sourceKind becomes UNKNOWN rather than SINGLE.
        val recurring = source?.let { hasRule || hasOccurrenceMetadata }
        val verifiedReason = if (baselineReason == "SCOPE_CONTINUITY_UNVERIFIED") {
            // Read both rows again to detect changes made while capturing.
            val finalSource = readSource(event.calendarId, event.eventId)
            val finalIdentity = readIdentity(event.calendarId, event.eventId)
            when {
                // Compared with equals, so any difference between the first and second reads,
                // including a change of outcome, is reported before the recurrence and
                // identity-field checks.
                finalSource != sourceRead || finalIdentity != identityRead -> "SOURCE_CHANGED_DURING_CAPTURE"
                recurring == true -> "RECURRING_OCCURRENCE_UNRESOLVED"
                // Each of these five fields must be non-null and non-blank for the evidence to
                // count as complete.
                listOf(
                    identity?.accountName,
                    identity?.accountType,
                    identity?.calendarSyncId,
                    identity?.uid,
                    identity?.syncId
                ).any { it.isNullOrBlank() } -> "IDENTITY_FIELDS_MISSING"
                else -> "SCOPE_CONTINUITY_UNVERIFIED"
            }
        } else {
            baselineReason
        }
        // The original* fields come from the identity row; the source row's copies are only used
        // for comparison in sameOccurrence.
        return CalendarRegistrationBaseline(
            registrationId = event.registrationId,
            calendarId = event.calendarId,
            eventId = event.eventId,
            capturedAtMillis = now(),
            snapshotTitle = event.title,
            snapshotBeginMillis = event.beginMillis,
            snapshotEndMillis = event.endMillis,
            snapshotAllDay = event.isAllDay,
            sourceKind = when {
                source == null -> "UNKNOWN"
                recurring == true -> "RECURRING"
                else -> "SINGLE"
            },
            evidenceLevel = if (verifiedReason == "SCOPE_CONTINUITY_UNVERIFIED") {
                "CANDIDATES_COMPLETE"
            } else {
                "INCOMPLETE"
            },
            reason = verifiedReason,
            accountName = identity?.accountName,
            accountType = identity?.accountType,
            calendarSyncId = identity?.calendarSyncId,
            sourceUid = identity?.uid,
            sourceSyncId = identity?.syncId,
            originalSyncId = identity?.originalSyncId,
            originalId = identity?.originalId,
            originalInstanceTime = identity?.originalInstanceTime,
            originalAllDay = identity?.originalAllDay
        )
    }

    /**
     * Both rows must carry the requested calendar and event ids, so a reader that returns another
     * row fails this check.
     */
    private fun sameIdentity(
        registered: RegisteredEvent,
        source: SourceCalendarEvent,
        identity: CalendarIdentityCandidate
    ): Boolean = source.calendarId == registered.calendarId &&
        source.eventId == registered.eventId &&
        identity.calendarId == registered.calendarId &&
        identity.eventId == registered.eventId

    private fun sameOccurrence(
        source: SourceCalendarEvent,
        identity: CalendarIdentityCandidate
    ): Boolean = source.originalId == identity.originalId &&
        source.originalInstanceTime == identity.originalInstanceTime &&
        source.originalAllDay == identity.originalAllDay &&
        source.originalSyncId == identity.originalSyncId

    /**
     * Maps a non-Found read to a reason suffix; any other result, including null, gives
     * UNAVAILABLE.
     */
    private fun readReason(read: CalendarReadResult<*>?): String = when (read) {
        CalendarReadResult.Empty -> "EMPTY"
        CalendarReadResult.PermissionDenied -> "PERMISSION_DENIED"
        CalendarReadResult.NullCursor -> "NULL_CURSOR"
        is CalendarReadResult.Failed -> "FAILED"
        is CalendarReadResult.SourceUnknown -> read.reason.name
        else -> "UNAVAILABLE"
    }
}
