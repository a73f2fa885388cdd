/*
 * Import outcome: either the loaded events or one failure kind.
 */
package com.example.yobirin

sealed interface CalendarImportResult {
    data class Loaded(val events: List<CalendarEvent>) : CalendarImportResult
    data class Failed(val reason: CalendarImportFailure) : CalendarImportResult
}
