/*
 * Reads a calendar's events and their exception rows through a ContentResolver and reports every
 * outcome as a CalendarReadResult instead of throwing. Each public read first looks up the
 * calendar row for its visibility, and queries Events only when that calendar exists and is
 * visible; a missing or hidden calendar becomes SourceUnknown. All provider access runs inside
 * query, which maps SecurityException to PermissionDenied and other exceptions to Failed, and
 * rethrows cancellation. Cursor rows become SourceCalendarEvent values through readSourceEvent
 * over the PROJECTION columns. propagate re-types the non-found calendar results so they can be
 * returned from the event reads.
 */
package com.example.yobirin

import android.content.ContentResolver
import android.database.Cursor
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import java.util.concurrent.CancellationException

class CalendarReconciliationReader(private val resolver: ContentResolver) {
    fun readEvent(calendarId: Long, eventId: Long): CalendarReadResult<SourceCalendarEvent> {
        // Negative ids fail here with IllegalArgumentException before any query runs; this happens
        // outside query, so the caller gets the exception rather than Failed.
        require(calendarId >= 0 && eventId >= 0)
        return when (val calendar = readCalendar(calendarId)) {
            is CalendarReadResult.Found ->
                if (!calendar.value) {
                    // calendar.value is the VISIBLE flag from readCalendar, so a hidden calendar
                    // ends the read without querying Events.
                    CalendarReadResult.SourceUnknown(UnknownReason.CALENDAR_HIDDEN)
                } else {
                    when (val events = queryEvents(
                        "calendar_id = ? AND _id = ?",
                        arrayOf(calendarId.toString(), eventId.toString())
                    )) {
                        is CalendarReadResult.Found ->
                            if (events.value.size == 1) {
                                CalendarReadResult.Found(events.value.single())
                            } else {
                                // Reached only with two or more rows, because queryEvents never
                                // returns Found with an empty list; for example, two rows sharing
                                // the same _id give AMBIGUOUS_RESULT.
                                CalendarReadResult.SourceUnknown(UnknownReason.AMBIGUOUS_RESULT)
                            }
                        // The calendar was found and visible but no row matched, so the event
                        // itself is reported missing.
                        CalendarReadResult.Empty -> CalendarReadResult.SourceUnknown(UnknownReason.EVENT_MISSING)
                        else -> propagate(events)
                    }
                }
            CalendarReadResult.Empty -> CalendarReadResult.SourceUnknown(UnknownReason.CALENDAR_MISSING)
            else -> propagate(calendar)
        }
    }

    fun readExceptions(
        calendarId: Long,
        seriesEventId: Long,
        originalInstanceTime: Long
    ): CalendarReadResult<List<SourceCalendarEvent>> {
        // originalInstanceTime is not range-checked and is passed through unchanged as a string
        // selection argument.
        require(calendarId >= 0 && seriesEventId >= 0)
        // Unlike readEvent, this returns no matching rows as plain Empty rather than
        // SourceUnknown, and several rows as a list.
        return when (val calendar = readCalendar(calendarId)) {
            is CalendarReadResult.Found -> if (calendar.value) queryEvents(
                "calendar_id = ? AND original_id = ? AND originalInstanceTime = ?",
                arrayOf(calendarId.toString(), seriesEventId.toString(), originalInstanceTime.toString())
            ) else CalendarReadResult.SourceUnknown(UnknownReason.CALENDAR_HIDDEN)
            CalendarReadResult.Empty -> CalendarReadResult.SourceUnknown(UnknownReason.CALENDAR_MISSING)
            else -> propagate(calendar)
        }
    }

    private fun readCalendar(calendarId: Long): CalendarReadResult<Boolean> = query {
        val cursor = resolver.query(
            Calendars.CONTENT_URI,
            arrayOf(Calendars.VISIBLE),
            "${Calendars._ID} = ?",
            arrayOf(calendarId.toString()),
            null
        ) ?: return@query CalendarReadResult.NullCursor
        // use closes the cursor on every path, including the early return@query exits and thrown
        // exceptions.
        cursor.use {
            if (!it.moveToNext()) return@query CalendarReadResult.Empty
            // VISIBLE is read as an integer, and any non-zero value counts as visible: 1 gives
            // true, 0 gives false.
            val visible = it.getInt(it.getColumnIndexOrThrow(Calendars.VISIBLE)) != 0
            // A second row for the same _id makes the visibility value unreliable, so it is
            // reported as ambiguous instead of Found.
            if (it.moveToNext()) {
                CalendarReadResult.SourceUnknown(UnknownReason.AMBIGUOUS_RESULT)
            } else {
                CalendarReadResult.Found(visible)
            }
        }
    }

    private fun queryEvents(selection: String, arguments: Array<String>): CalendarReadResult<List<SourceCalendarEvent>> =
        query {
            val cursor = resolver.query(Events.CONTENT_URI, PROJECTION, selection, arguments, null)
                ?: return@query CalendarReadResult.NullCursor
            cursor.use {
                val events = mutableListOf<SourceCalendarEvent>()
                // A row with a null required column throws, and query then turns the whole read
                // into Failed rather than skipping the row.
                while (it.moveToNext()) events += it.readSourceEvent()
                if (events.isEmpty()) CalendarReadResult.Empty else CalendarReadResult.Found(events.toList())
            }
        }

    private fun <T> query(block: () -> CalendarReadResult<T>): CalendarReadResult<T> = try {
        block()
    } catch (error: CancellationException) {
        throw error
    } catch (error: SecurityException) {
        // A SecurityException, such as one raised when calendar read permission is not granted,
        // becomes PermissionDenied.
        CalendarReadResult.PermissionDenied
    } catch (error: Exception) {
        // Anything else, including an unknown column from getColumnIndexOrThrow or a null required
        // column, becomes Failed carrying the exception.
        CalendarReadResult.Failed(error)
    }

    private fun Cursor.readSourceEvent(): SourceCalendarEvent = SourceCalendarEvent(
        calendarId = requiredLong(Events.CALENDAR_ID),
        eventId = requiredLong(Events._ID),
        title = text(Events.TITLE).orEmpty(),
        startMillis = number(Events.DTSTART),
        endMillis = number(Events.DTEND),
        duration = text(Events.DURATION),
        isAllDay = requiredLong(Events.ALL_DAY) != 0L,
        timeZone = text(Events.EVENT_TIMEZONE),
        recurrenceRule = text(Events.RRULE),
        recurrenceDates = text(Events.RDATE),
        exceptionRule = text(Events.EXRULE),
        exceptionDates = text(Events.EXDATE),
        originalId = number(Events.ORIGINAL_ID),
        originalInstanceTime = number(Events.ORIGINAL_INSTANCE_TIME),
        originalAllDay = number(Events.ORIGINAL_ALL_DAY)?.let { it != 0L },
        originalSyncId = text(Events.ORIGINAL_SYNC_ID),
        status = number(Events.STATUS)?.toInt(),
        deleted = requiredLong(Events.DELETED) != 0L
    )

    /**
     * isNull is checked first, so a NULL cell maps to null rather than to a number.
     */
    private fun Cursor.number(column: String): Long? =
        getColumnIndexOrThrow(column).let { index -> if (isNull(index)) null else getLong(index) }

    /**
     * checkNotNull throws IllegalStateException naming the column, which query reports as Failed.
     */
    private fun Cursor.requiredLong(column: String): Long =
        checkNotNull(number(column)) { "Null column: $column" }

    private fun Cursor.text(column: String): String? =
        getString(getColumnIndexOrThrow(column))

    // Re-types a non-successful result; a successful payload cannot be carried over.
    private fun <T> propagate(result: CalendarReadResult<*>): CalendarReadResult<T> = when (result) {
        CalendarReadResult.Empty -> CalendarReadResult.Empty
        CalendarReadResult.PermissionDenied -> CalendarReadResult.PermissionDenied
        CalendarReadResult.NullCursor -> CalendarReadResult.NullCursor
        is CalendarReadResult.SourceUnknown -> result
        is CalendarReadResult.Failed -> result
        is CalendarReadResult.Found -> error("Cannot propagate a successful payload")
    }

    companion object {
        /**
         * Every column that readSourceEvent reads must be listed here; if one is absent,
         * getColumnIndexOrThrow throws and each events read ends as Failed.
         */
        internal val PROJECTION = arrayOf(
            Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.DTSTART, Events.DTEND, Events.DURATION,
            Events.ALL_DAY, Events.EVENT_TIMEZONE, Events.RRULE, Events.RDATE, Events.EXRULE, Events.EXDATE,
            Events.ORIGINAL_ID, Events.ORIGINAL_INSTANCE_TIME, Events.ORIGINAL_ALL_DAY,
            Events.ORIGINAL_SYNC_ID, Events.STATUS, Events.DELETED
        )
    }
}
