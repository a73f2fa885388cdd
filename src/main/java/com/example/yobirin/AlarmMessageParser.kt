/*
 * Converts between `yobirin` URI strings and AlarmMessage values. `parse` accepts only a bare
 * scheme, authority and path, splits the path into segments and dispatches on the authority (`v2`
 * or legacy). It then checks the segment count, membership in `types` or `operations`, and the
 * caller's action string before building a message. Any failure yields null. `actionUri` and
 * `reminderUri` build `v2` strings in the segment order `parse` reads back.
 */
package com.example.yobirin

import java.net.URI
import java.net.URISyntaxException
import java.util.UUID

object AlarmMessageParser {
    const val REMINDER_ACTION = "com.example.yobirin.action.REMINDER"
    val types = setOf("day_before", "thirty_minutes", "snooze")
    val operations = setOf("stop_alarm", "snooze_alarm")

    /**
     * Malformed URIs and bad UUIDs surface as exceptions, and both are caught here, so callers
     * only ever see null.
     */
    fun parse(raw: String?, action: String?): AlarmMessage? = try {
        val uri = URI(raw ?: return null)
        // An absent port reads as -1, so any explicit port, query, fragment or user info is
        // rejected.
        if (uri.scheme != "yobirin" || uri.rawQuery != null || uri.rawFragment != null ||
            uri.rawUserInfo != null || uri.port != -1
        ) return null
        val path = uri.rawPath ?: return null
        // A trailing slash is refused because `"a/b/"` would split into `["a", "b", ""]` and give
        // an empty final segment.
        if (!path.startsWith("/") || path.endsWith("/")) return null
        val parts = path.substring(1).split('/')
        when (uri.rawAuthority) {
            "v2" -> when (parts.firstOrNull()) {
                "reminder" -> {
                    // Segments are the keyword, registration UUID, type, revision, trigger time
                    // and plan UUID, matching `reminderUri`.
                    if (parts.size != 6 || action != REMINDER_ACTION || parts[2] !in types) return null
                    AlarmMessage.Reminder(
                        uuid(parts[1]) ?: return null, parts[2], number(parts[3]) ?: return null,
                        number(parts[4]) ?: return null, uuid(parts[5]) ?: return null,
                    )
                }
                "alarm-action" -> {
                    // The operation segment must equal the action string too, e.g.
                    // `"snooze_alarm"` in both.
                    if (parts.size != 5 || parts[4] !in operations || action != parts[4]) return null
                    AlarmMessage.Action(
                        uuid(parts[1]) ?: return null, number(parts[2]) ?: return null,
                        uuid(parts[3]) ?: return null, parts[4],
                    )
                }
                else -> null
            }
            "reminder", "alarm-action" -> {
                if (parts.size != 4) return null
                val isAction = uri.rawAuthority == "alarm-action"
                if (if (isAction) parts[3] !in operations || action != parts[3] else parts[3] !in types || action != REMINDER_ACTION) return null
                AlarmMessage.Legacy(EventIdentity(number(parts[0]) ?: return null, number(parts[1]) ?: return null, number(parts[2]) ?: return null), parts[3], isAction)
            }
            else -> null
        }
    } catch (_: IllegalArgumentException) {
        null
    } catch (_: URISyntaxException) {
        null
    }

    /**
     * An unknown operation makes `require` throw IllegalArgumentException here, whereas `parse`
     * answers with null.
     */
    fun actionUri(plan: AlarmReservationPlan, operation: String): String {
        require(operation in operations)
        return "yobirin://v2/alarm-action/${plan.registrationId}/${plan.scheduleRevision}/${plan.planId}/$operation"
    }

    fun reminderUri(plan: AlarmReservationPlan): String =
        "yobirin://v2/reminder/${plan.registrationId}/${plan.reminderType}/${plan.scheduleRevision}/${plan.triggerAtMillis}/${plan.planId}"

    // Only canonical forms are accepted: unsigned digits without leading zeros,
    // and UUIDs written exactly as UUID.toString() prints them.
    private fun number(value: String): Long? =
        if ("""0|[1-9][0-9]*""".toRegex().matches(value)) value.toLongOrNull() else null

    /**
     * For example, uppercase hex prints back in lowercase, so the comparison fails and null is
     * returned.
     */
    private fun uuid(value: String): String? = UUID.fromString(value).toString().takeIf { it == value }
}
