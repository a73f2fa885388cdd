/*
 * Reads calendar events between the current start and end dates through the context's content
 * resolver, using CalendarEventReader.
 */
package com.example.yobirin

import android.content.Context
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal fun readCalendarEvents(
    context: Context,
    startDate: MutableState<LocalDate>,
    endDate: MutableState<LocalDate>
): CalendarImportResult {
    val resolver = context.contentResolver
    return CalendarEventReader.read(resolver, startDate.value, endDate.value)
}
