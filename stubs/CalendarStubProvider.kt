/*
 * Stand-in for the host's calendar provider (com.android.calendar), used by the start and tests under
 * Robolectric. Calendars and events live in in-memory SQLite; each event is one instance (no recurrence).
 */
package stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract

/**
 * Unlike the device's calendar provider, which requires READ_CALENDAR to read and WRITE_CALENDAR
 * to write, this stub checks no permission.
 */
class CalendarStubProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS)
        addURI(CalendarContract.AUTHORITY, "calendars/#", CALENDAR_ID)
        addURI(CalendarContract.AUTHORITY, "events", EVENTS)
        addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID)
        addURI(CalendarContract.AUTHORITY, "instances/when/*/*", INSTANCES)
    }

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, " +
                "_sync_id TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER, " +
                "calendar_access_level INTEGER, ownerAccount TEXT, calendar_timezone TEXT, " +
                "visible INTEGER NOT NULL DEFAULT 1, sync_events INTEGER NOT NULL DEFAULT 1)"
        )
        db.execSQL(
            "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, " +
                "title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, " +
                "allDay INTEGER NOT NULL DEFAULT 0, eventTimezone TEXT, rrule TEXT, rdate TEXT, exrule TEXT, " +
                "exdate TEXT, original_id INTEGER, original_sync_id TEXT, originalInstanceTime INTEGER, " +
                "originalAllDay INTEGER, eventStatus INTEGER DEFAULT 0, _sync_id TEXT, uid2445 TEXT, " +
                "dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)"
        )
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor {
        if (matcher.match(uri) == INSTANCES) {
            // instances/when/<begin>/<end>: the window's bounds come before the caller's arguments.
            val bounds = arrayOf(uri.pathSegments[3], uri.pathSegments[2])
            return db.query(INSTANCES_TABLE, projection, selection, bounds + selectionArgs.orEmpty(), null, null, sortOrder)
        }
        val (table, where, args) = target(uri, selection, selectionArgs)
        return db.query(table, projection, where, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val (table, base) = when (matcher.match(uri)) {
            CALENDARS -> "calendars" to CalendarContract.Calendars.CONTENT_URI
            EVENTS -> "events" to CalendarContract.Events.CONTENT_URI
            else -> throw IllegalArgumentException("Unknown URL $uri")
        }
        // Values are stored as given: the stub accepts an event without dtstart, which the
        // device's calendar provider refuses.
        val id = db.insertOrThrow(table, null, values)
        changed(uri)
        return ContentUris.withAppendedId(base, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (table, where, args) = target(uri, selection, selectionArgs)
        return db.update(table, values, where, args).also { if (it > 0) changed(uri) }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (table, where, args) = target(uri, selection, selectionArgs)
        val count = if (table == "events" &&
            !uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false)
        ) {
            // As on a device, an app's delete only marks a synced event deleted until the next sync.
            val mark = ContentValues().apply { put("deleted", 1); put("dirty", 1) }
            db.update(table, mark, DatabaseUtils.concatenateWhere("_sync_id IS NOT NULL", where), args) +
                db.delete(table, DatabaseUtils.concatenateWhere("_sync_id IS NULL", where), args)
        } else {
            db.delete(table, where, args)
        }
        // Deleting a calendar deletes its events.
        if (table == "calendars") db.delete("events", "calendar_id NOT IN (SELECT _id FROM calendars)", null)
        if (count > 0) changed(uri)
        return count
    }

    /**
     * Always null here, while the device's calendar provider returns a MIME type for event URIs.
     */
    override fun getType(uri: Uri): String? = null

    private fun changed(uri: Uri) {
        context?.contentResolver?.notifyChange(uri, null)
    }

    /** Table, selection and arguments for calendars or events, narrowed to the id of an item URI. */
    private fun target(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?,
    ): Triple<String, String?, Array<String>?> {
        val code = matcher.match(uri)
        val table = when (code) {
            CALENDARS, CALENDAR_ID -> "calendars"
            EVENTS, EVENT_ID -> "events"
            else -> throw IllegalArgumentException("Unknown URL $uri")
        }
        if (code != CALENDAR_ID && code != EVENT_ID) return Triple(table, selection, selectionArgs)
        return Triple(
            table,
            DatabaseUtils.concatenateWhere("_id = ?", selection),
            DatabaseUtils.appendSelectionArgs(arrayOf(uri.lastPathSegment!!), selectionArgs ?: emptyArray()),
        )
    }

    private companion object {
        const val CALENDARS = 1
        const val CALENDAR_ID = 2
        const val EVENTS = 3
        const val EVENT_ID = 4
        const val INSTANCES = 5

        /**
         * One instance per event that is not deleted and overlaps the window, begin = DTSTART and
         * end = DTEND (DTSTART when absent), with its calendar's columns. Binds the window's end, then begin.
         */
        const val INSTANCES_TABLE =
            "(SELECT e.*, e._id AS event_id, e.dtstart AS \"begin\", " +
                "CAST(COALESCE(e.dtend, e.dtstart) AS INTEGER) AS \"end\", c.visible, c.calendar_displayName, " +
                "c.account_name, c.account_type, c.ownerAccount " +
                "FROM events e LEFT JOIN calendars c ON c._id = e.calendar_id " +
                "WHERE e.deleted = 0 AND e.dtstart <= CAST(? AS INTEGER) " +
                "AND COALESCE(e.dtend, e.dtstart) >= CAST(? AS INTEGER))"
    }
}
