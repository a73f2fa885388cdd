/*
 * Four fixed unknown-outcome causes covering calendars, events and ambiguous results.
 */
package com.example.yobirin

enum class UnknownReason {
    CALENDAR_MISSING,
    CALENDAR_HIDDEN,
    EVENT_MISSING,
    AMBIGUOUS_RESULT
}
