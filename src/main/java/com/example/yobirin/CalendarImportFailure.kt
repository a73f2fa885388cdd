/*
 * Broad kinds of failure that a calendar import can report.
 */
package com.example.yobirin

enum class CalendarImportFailure {
    PERMISSION,
    READ,
    INVALID_RESPONSE
}
