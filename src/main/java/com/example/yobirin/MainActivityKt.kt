package com.example.yobirin

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.LocalDate

// The import screen: a lazy list of a header, a status row and the event rows.

@Composable
private fun ImportScreen(
    modifier: Modifier,
    startDate: LocalDate,
    endDate: LocalDate,
    events: List<CalendarEvent>,
    selected: Set<EventIdentity>,
    imported: Set<EventIdentity>,
    searched: Boolean,
    loading: Boolean,
    importing: Boolean,
    failure: CalendarImportFailure?,
    calendarName: String,
    onStartDateChange: (LocalDate) -> Unit,
    onEndDateChange: (LocalDate) -> Unit,
    onImport: () -> Unit,
    onToggle: (EventIdentity, Boolean) -> Unit,
    onBack: () -> Unit,
) {
    // Read here because CompositionLocals can't be read inside the row's click lambda.
    val context = LocalContext.current
    // Equal dates form a valid one-day range.
    val invalidRange = startDate.isAfter(endDate)
    LazyColumn(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        item {
            ImportScreenHeader(
                loading = loading,
                invalidRange = invalidRange,
                onLoadEvents = onImport,
                searched = searched,
                events = events,
                selected = selected,
                importing = importing,
                failure = failure,
                calendarName = calendarName,
                startDate = startDate,
                endDate = endDate,
                onStartDateChange = onStartDateChange,
                onEndDateChange = onEndDateChange,
                onImport = onImport,
                onBack = onBack,
            )
        }
        when {
            // Loading is checked first, so it hides both the empty message and any stale events.
            loading -> item { CalendarEmptyState("Calendarから予定を読み込み中です。") }
            // The empty message needs a finished search with no failure and no import running;
            // otherwise an empty list simply shows no rows below the header.
            searched && !importing && failure == null && events.isEmpty() ->
                item { CalendarEmptyState("この期間に読み取り対象の予定はありません。") }
            else -> items(events, { "${it.calendarId}:${it.eventId}:${it.beginMillis}" }) { event ->
                val identity = EventIdentity.from(event)
                // Rows are shown as imported, presumably not selectable, when availableForImport
                // is null or false, not just when the identity is already in imported.
                EventRow(
                    event = event,
                    imported = event.availableForImport != true || identity in imported,
                    checked = identity in selected,
                    onCheckedChange = { checked -> onToggle(identity, checked) },
                    onOpen = { context.openEvent(event.eventId) },
                )
            }
        }
    }
}
