/*
 * Looks up a device calendar and one of its events through the calendar content provider, then
 * packs their identity fields into a CalendarIdentityCandidate; it can also list the event ids
 * that share a sync id. read queries the calendar row first and only then the event row. Each
 * cursor is closed by use before the result is returned. Missing, hidden or duplicate rows, null
 * cursors, denied permission and other exceptions come back as CalendarReadResult values, while
 * cancellation is rethrown.
 */
package com.example.yobirin

import android.content.ContentResolver
import android.database.Cursor
import android.provider.CalendarContract
import java.util.concurrent.CancellationException

class CalendarIdentityReader(private val resolver: ContentResolver) {
    companion object {
        /**
         * readCalendar reads each of these columns by name, so dropping one makes
         * getColumnIndexOrThrow throw, which read turns into Failed.
         */
        internal val CALENDAR_COLUMNS = arrayOf(
            CalendarContract.Calendars.VISIBLE,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars._SYNC_ID
        )
        internal val EVENT_COLUMNS = arrayOf(
            CalendarContract.Events.UID_2445,
            CalendarContract.Events._SYNC_ID,
            CalendarContract.Events.ORIGINAL_SYNC_ID,
            CalendarContract.Events.ORIGINAL_ID,
            CalendarContract.Events.ORIGINAL_INSTANCE_TIME,
            CalendarContract.Events.ORIGINAL_ALL_DAY
        )
    }

    /**
     * Fetches at most two ids, so Found with one id means a unique match, Found with two means
     * ambiguous, and Empty means none. The require checks run before the try, so a negative id or
     * blank sync id throws to the caller instead of becoming Failed.
     */
    fun readSameSyncEventIds(calendarId: Long, syncId: String): CalendarReadResult<List<Long>> {
        require(calendarId >= 0L)
        require(syncId.isNotBlank())
        return try {
            val cursor = resolver.query(
                CalendarContract.Events.CONTENT_URI,
                arrayOf(CalendarContract.Events._ID),
                "${CalendarContract.Events.CALENDAR_ID}=? AND " +
                    "${CalendarContract.Events._SYNC_ID}=?",
                arrayOf(calendarId.toString(), syncId),
                null
            ) ?: return CalendarReadResult.NullCursor
            cursor.use { scanCursor ->
                val result = ArrayList<Long>()
                // Two rows are enough to tell a unique match from an ambiguous one.
                while (result.size < 2 && scanCursor.moveToNext()) {
                    // A null _ID makes checkNotNull throw IllegalStateException, which the generic
                    // catch reports as Failed.
                    result += checkNotNull(number(scanCursor, CalendarContract.Events._ID))
                }
                if (result.isEmpty()) {
                    CalendarReadResult.Empty
                } else {
                    CalendarReadResult.Found(result.toList())
                }
            }
        } catch (error: CancellationException) {
            // Cancellation is caught ahead of the generic Exception catch, so a cancelled caller
            // is not reported as a read failure.
            throw error
        } catch (_: SecurityException) {
            CalendarReadResult.PermissionDenied
        } catch (error: Exception) {
            CalendarReadResult.Failed(error)
        }
    }

    /**
     * Here the require checks sit inside the try, so a negative id yields Failed rather than an
     * exception. Example: a hidden calendar gives SourceUnknown(CALENDAR_HIDDEN), and the events
     * table is never queried.
     */
    fun read(
        calendarId: Long,
        eventId: Long
    ): CalendarReadResult<CalendarIdentityCandidate> {
        return try {
            require(calendarId >= 0L)
            require(eventId >= 0L)
            val calendarCursor = resolver.query(
                CalendarContract.Calendars.CONTENT_URI,
                CALENDAR_COLUMNS,
                "${CalendarContract.Calendars._ID}=?",
                arrayOf(calendarId.toString()),
                null
            ) ?: return CalendarReadResult.NullCursor
            calendarCursor.use { checkedCursor ->
                readCalendar(checkedCursor, calendarId, eventId)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: SecurityException) {
            CalendarReadResult.PermissionDenied
        } catch (error: Exception) {
            CalendarReadResult.Failed(error)
        }
    }

    private fun readCalendar(
        cursor: Cursor,
        calendarId: Long,
        eventId: Long
    ): CalendarReadResult<CalendarIdentityCandidate> {
        if (!cursor.moveToNext()) {
            return CalendarReadResult.SourceUnknown(UnknownReason.CALENDAR_MISSING)
        }
        val visible = cursor.getLong(
            cursor.getColumnIndexOrThrow(CalendarContract.Calendars.VISIBLE)
        )
        // Only a VISIBLE value of exactly 0 counts as hidden.
        if (visible == 0L) {
            return CalendarReadResult.SourceUnknown(UnknownReason.CALENDAR_HIDDEN)
        }
        // The account fields are taken from the first row before the duplicate check, because
        // moveToNext would shift the cursor.
        val accountName = text(cursor, CalendarContract.Calendars.ACCOUNT_NAME)
        val accountType = text(cursor, CalendarContract.Calendars.ACCOUNT_TYPE)
        val calendarSyncId = text(cursor, CalendarContract.Calendars._SYNC_ID)
        if (cursor.moveToNext()) {
            return CalendarReadResult.SourceUnknown(UnknownReason.AMBIGUOUS_RESULT)
        }
        // Filtering on both calendar id and event id means that an event stored under another
        // calendar reads as EVENT_MISSING.
        val eventCursor = resolver.query(
            CalendarContract.Events.CONTENT_URI,
            EVENT_COLUMNS,
            "${CalendarContract.Events.CALENDAR_ID}=? AND " +
                "${CalendarContract.Events._ID}=?",
            arrayOf(calendarId.toString(), eventId.toString()),
            null
        ) ?: return CalendarReadResult.NullCursor
        // The return inside use leaves readCalendar directly, after use has closed the event
        // cursor.
        eventCursor.use { checkedCursor ->
            return readEvent(
                checkedCursor,
                calendarId,
                eventId,
                accountName,
                accountType,
                calendarSyncId
            )
        }
    }

    private fun readEvent(
        cursor: Cursor,
        calendarId: Long,
        eventId: Long,
        accountName: String?,
        accountType: String?,
        calendarSyncId: String?
    ): CalendarReadResult<CalendarIdentityCandidate> {
        if (!cursor.moveToNext()) {
            return CalendarReadResult.SourceUnknown(UnknownReason.EVENT_MISSING)
        }
        // Nullable columns stay null; ORIGINAL_ALL_DAY maps null to null, 0 to false and any other
        // value to true, so 1 gives true.
        val candidate = CalendarIdentityCandidate(
            calendarId = calendarId,
            eventId = eventId,
            accountName = accountName,
            accountType = accountType,
            calendarSyncId = calendarSyncId,
            uid = text(cursor, CalendarContract.Events.UID_2445),
            syncId = text(cursor, CalendarContract.Events._SYNC_ID),
            originalSyncId = text(cursor, CalendarContract.Events.ORIGINAL_SYNC_ID),
            originalId = number(cursor, CalendarContract.Events.ORIGINAL_ID),
            originalInstanceTime = number(
                cursor,
                CalendarContract.Events.ORIGINAL_INSTANCE_TIME
            ),
            originalAllDay = number(
                cursor,
                CalendarContract.Events.ORIGINAL_ALL_DAY
            )?.let { it != 0L }
        )
        // As with the calendar, a second matching row makes the result ambiguous rather than
        // returning the first row.
        if (cursor.moveToNext()) {
            return CalendarReadResult.SourceUnknown(UnknownReason.AMBIGUOUS_RESULT)
        }
        return CalendarReadResult.Found(candidate)
    }

    private fun text(cursor: Cursor, column: String): String? {
        val index = cursor.getColumnIndexOrThrow(column)
        return cursor.getString(index)
    }

    /**
     * isNull is checked first so that a NULL column stays null and is not read as 0.
     */
    private fun number(cursor: Cursor, column: String): Long? {
        val index = cursor.getColumnIndexOrThrow(column)
        return if (cursor.isNull(index)) null else cursor.getLong(index)
    }
}
