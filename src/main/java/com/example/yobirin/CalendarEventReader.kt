/*
 * Reads the event instances of visible calendars for an inclusive date range and reports them as a
 * CalendarImportResult. read only builds two cursor suppliers, a calendar query sorted by id and
 * an Instances query, and hands them to readFromQueries, which runs the calendar query first and
 * passes its visible ids to the instance query. All-day instances are matched against UTC midnight
 * bounds and timed ones against system-zone bounds, with endDate plus one day as the exclusive
 * end. The Instances URI spans the earlier start and the later end of both, so in a UTC+9 zone it
 * opens at the local start and closes at the UTC end. Any malformed row fails the whole read.
 */
package com.example.yobirin

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.concurrent.CancellationException
import kotlin.io.use

object CalendarEventReader {
    /** 表示中のcalendarから指定期間の予定を読み取り、失敗原因ごとの結果にまとめる。 */
    internal fun read(
        resolver: ContentResolver,
        startDate: LocalDate,
        endDate: LocalDate,
    ): CalendarImportResult = readFromQueries(
        calendars = {
            resolver.query(
                CalendarContract.Calendars.CONTENT_URI,
                arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.VISIBLE),
                null,
                null,
                "${CalendarContract.Calendars._ID} ASC",
            )
        },
        instances = { calendarIds ->
            val zone = ZoneId.systemDefault()
            val localStart = startDate.atStartOfDay(zone).toInstant().toEpochMilli()
            val localEnd = endDate.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
            val utcStart = startDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
            val utcEnd = endDate.plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
            val queryStart = minOf(localStart, utcStart)
            val queryEnd = maxOf(localEnd, utcEnd)
            val uri = CalendarContract.Instances.CONTENT_URI.buildUpon()
                .appendPath(queryStart.toString())
                .appendPath(queryEnd.toString())
                .build()
            val placeholders = calendarIds.joinToString(",") { "?" }
            val selection = "((${CalendarContract.Instances.ALL_DAY} = 1 AND ${CalendarContract.Instances.BEGIN} >= ? AND ${CalendarContract.Instances.BEGIN} < ?) OR (${CalendarContract.Instances.ALL_DAY} != 1 AND ${CalendarContract.Instances.BEGIN} >= ? AND ${CalendarContract.Instances.BEGIN} < ?)) AND ${CalendarContract.Instances.CALENDAR_ID} IN ($placeholders)"
            val selectionArgs = arrayOf(
                utcStart.toString(), utcEnd.toString(), localStart.toString(), localEnd.toString(),
            ) + calendarIds.map(Long::toString)
            resolver.query(
                uri,
                arrayOf(
                    CalendarContract.Instances.EVENT_ID,
                    CalendarContract.Instances.CALENDAR_ID,
                    CalendarContract.Instances.BEGIN,
                    CalendarContract.Instances.END,
                    CalendarContract.Instances.TITLE,
                    CalendarContract.Instances.ALL_DAY,
                ),
                selection,
                selectionArgs,
                "${CalendarContract.Instances.BEGIN} ASC",
            )
        },
    )

    /**
     * Takes cursor suppliers rather than a resolver. A null cursor from either supplier counts as
     * an invalid response.
     */
    internal fun readFromQueries(
        calendars: () -> Cursor?,
        instances: (List<Long>) -> Cursor?,
    ): CalendarImportResult = try {
        val calendarIds = mutableListOf<Long>()
        // use closes the cursor even when a row check throws; the block yields Unit, so the elvis
        // fires only on a null cursor.
        calendars()?.use { calendarCursor ->
            val id = calendarCursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID)
            val visible = calendarCursor.getColumnIndexOrThrow(CalendarContract.Calendars.VISIBLE)
            while (calendarCursor.moveToNext()) {
                // A null id or visibility aborts the whole read instead of skipping the row.
                if (calendarCursor.isNull(id) || calendarCursor.isNull(visible)) throw InvalidCalendarResponse()
                val calendarId = calendarCursor.getLong(id)
                val visibility = calendarCursor.getInt(visible)
                // Ids must be positive and VISIBLE must be exactly 0 or 1; a VISIBLE of 2, for
                // example, fails the import.
                if (calendarId <= 0L || visibility !in 0..1) throw InvalidCalendarResponse()
                if (visibility == 1) calendarIds += calendarId
            }
        } ?: throw InvalidCalendarResponse()

        val events = mutableListOf<CalendarEvent>()
        // With no visible calendars the instance query never runs, so no IN clause with zero
        // placeholders is ever built.
        if (calendarIds.isEmpty()) return CalendarImportResult.Loaded(events)
        // With ids [3, 3, 5] the query receives two placeholders and two id arguments.
        instances(calendarIds.distinct())?.use { instances ->
            val eventId = instances.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_ID)
            val calendarId = instances.getColumnIndexOrThrow(CalendarContract.Instances.CALENDAR_ID)
            val begin = instances.getColumnIndexOrThrow(CalendarContract.Instances.BEGIN)
            val end = instances.getColumnIndexOrThrow(CalendarContract.Instances.END)
            val title = instances.getColumnIndexOrThrow(CalendarContract.Instances.TITLE)
            val allDay = instances.getColumnIndexOrThrow(CalendarContract.Instances.ALL_DAY)
            while (instances.moveToNext()) {
                // TITLE is not checked, because a null title becomes an empty string below.
                if (listOf(eventId, calendarId, begin, end, allDay).any(instances::isNull)) {
                    throw InvalidCalendarResponse()
                }
                val event = CalendarEvent(
                    calendarId = instances.getLong(calendarId),
                    eventId = instances.getLong(eventId),
                    beginMillis = instances.getLong(begin),
                    endMillis = instances.getLong(end),
                    title = instances.getString(title).orEmpty(),
                    isAllDay = instances.getInt(allDay) != 0,
                )
                // The raw flag is kept because isAllDay turns a stored 2 into true, while this
                // check rejects it.
                val allDayFlag = instances.getInt(allDay)
                // An instance whose end equals its begin passes; only an end before the begin is
                // rejected.
                if (event.calendarId !in calendarIds || event.eventId <= 0L ||
                    event.endMillis < event.beginMillis || allDayFlag !in 0..1
                ) throw InvalidCalendarResponse()
                events += event
            }
        } ?: throw InvalidCalendarResponse()
        CalendarImportResult.Loaded(events)
    } catch (error: CancellationException) {
        // Rethrown before the generic catch so cancellation is not reported as a READ failure.
        throw error
    } catch (_: SecurityException) {
        CalendarImportResult.Failed(CalendarImportFailure.PERMISSION)
    } catch (_: InvalidCalendarResponse) {
        CalendarImportResult.Failed(CalendarImportFailure.INVALID_RESPONSE)
    } catch (_: IllegalArgumentException) {
        // getColumnIndexOrThrow throws this when a projected column is missing.
        CalendarImportResult.Failed(CalendarImportFailure.INVALID_RESPONSE)
    } catch (_: Exception) {
        // Any other provider or cursor error becomes READ.
        CalendarImportResult.Failed(CalendarImportFailure.READ)
    }

    /**
     * Thrown only by the row and null-cursor checks above, and mapped to INVALID_RESPONSE.
     */
    private class InvalidCalendarResponse : RuntimeException()
}
