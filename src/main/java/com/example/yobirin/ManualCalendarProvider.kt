/*
 * Gathers what the calendar provider currently shows for one registered event and bundles it into
 * a CalendarIdentityObservation. It reads the source event row and the identity row. When that
 * identity has a sync id, it also reads the other event ids sharing it.
 */
package com.example.yobirin

import android.content.Context

class ManualCalendarProvider(context: Context) {
    private val sources =
        CalendarReconciliationReader(context.contentResolver)
    private val identities =
        CalendarIdentityReader(context.contentResolver)

    fun read(event: RegisteredEvent): CalendarIdentityObservation {
        // Wrap a single found source row into a one-element list
        val source = when (
            val result = sources.readEvent(event.calendarId, event.eventId)
        ) {
            is CalendarReadResult.Found ->
                CalendarReadResult.Found(listOf(result.value))
            CalendarReadResult.Empty -> CalendarReadResult.Empty
            CalendarReadResult.PermissionDenied ->
                CalendarReadResult.PermissionDenied
            CalendarReadResult.NullCursor -> CalendarReadResult.NullCursor
            is CalendarReadResult.Failed -> result
            is CalendarReadResult.SourceUnknown -> result
        }
        val identity = identities.read(event.calendarId, event.eventId)
        val syncId = (identity as? CalendarReadResult.Found)?.value?.syncId
        // If the identity is not Found or its sync id is null or blank, the same-sync lookup is
        // skipped and reported as Empty.
        val same = if (syncId.isNullOrBlank()) CalendarReadResult.Empty
            else identities.readSameSyncEventIds(event.calendarId, syncId)
        return CalendarIdentityObservation(source, identity, same)
    }
}
