/*
 * Progress values for an alarm; storedValue is the string persisted for each, equal to the
 * constant's name.
 */
package com.example.yobirin

enum class AlarmProgress {
    PENDING,
    RINGING,
    SNOOZED,
    COMPLETED;

    val storedValue: String
        get() = name
}
