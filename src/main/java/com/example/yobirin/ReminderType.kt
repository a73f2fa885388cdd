/*
 * Reminder kinds, each key used in notification tags and log lines.
 */
package com.example.yobirin

enum class ReminderType(val key: String) {
    DAY_BEFORE("day_before"),
    THIRTY_MINUTES("thirty_minutes"),
    SNOOZE("snooze")
}
