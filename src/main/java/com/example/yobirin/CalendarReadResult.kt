/*
 * A sealed result for a read: Found carries the value, and every other case is typed Nothing, so
 * through the out variance one instance fits any CalendarReadResult<T>.
 */
package com.example.yobirin

sealed interface CalendarReadResult<out T> {
    data class Found<T>(val value: T) : CalendarReadResult<T>
    data object Empty : CalendarReadResult<Nothing>
    data object PermissionDenied : CalendarReadResult<Nothing>
    data object NullCursor : CalendarReadResult<Nothing>
    data class SourceUnknown(val reason: UnknownReason) : CalendarReadResult<Nothing>
    data class Failed(val cause: Exception) : CalendarReadResult<Nothing>
}
