/*
 * Renders one entry of the home screen's lazy event list, called with an index inside a
 * LazyItemScope. The class holds the whole event list, the alarm statuses keyed by registration
 * id, and the callbacks. Each call reads items[index] and builds three parts: a title row with a
 * title that opens editing, an enable switch and a delete button; a date line with a reminder
 * summary; and, when allowed, an alarm status line. Editing and toggling go out through the
 * callbacks. The delete button is given the caller-owned deleteTarget state.
 */
package com.example.yobirin

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class HomeScreenEventItem(
    private val items: List<RegisteredEvent>,
    private val alarmStatuses: Map<String, AlarmStatusDisplay>,
    private val onEditEvent: (RegisteredEvent) -> Unit,
    private val onEnabledChange: (RegisteredEvent, Boolean) -> Unit,
    private val deleteTarget: MutableState<RegisteredEvent?>,
    private val context: Context,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // items[index] throws if the index is out of range, so the lazy list's item count must
        // come from this same list.
        val event = items[index]
        val calendarEvent = event.toCalendarEvent()
        // タイトルが空なら既定のタイトルで表示
        val displayTitle = if (event.title.isBlank()) {
            stringResource(R.string.untitled_event)
        } else {
            event.title
        }
        // The switch's accessibility label uses the displayed title, so it reads the untitled
        // fallback when the event title is blank.
        val enabledDescription = stringResource(
            R.string.ui_event_enabled,
            displayTitle
        )
        // An event missing from the map is shown as CHECKING rather than being skipped.
        val alarmStatus = alarmStatuses[event.registrationId]
            ?: AlarmStatusDisplay(AlarmStatusKind.CHECKING)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title takes the width left over by the switch and button through weight(1f).
                // heightIn keeps its tap area at least 48dp tall even for a short single line.
                // Long titles are cut off with an ellipsis after two lines.
                Text(
                    text = displayTitle,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier
                        .weight(1f)
                        .clickable { onEditEvent(event) }
                        .heightIn(min = 48.dp)
                        .padding(vertical = 8.dp),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // The switch is on when either the day-before reminder or the alarm is on, so one
                // toggle stands for both. Only the new boolean is reported, and onEnabledChange
                // decides which settings it changes.
                Switch(
                    checked = event.dayBeforeEnabled || event.alarmEnabled,
                    onCheckedChange = { enabled ->
                        onEnabledChange(
                            event,
                            enabled
                        )
                    },
                    modifier = Modifier.semantics {
                        contentDescription = enabledDescription
                    }
                )
                // The delete button gets the shared deleteTarget state instead of a callback, and
                // its icon gets the display title.
                IconButton(
                    onClick = homeScreenDeleteClick(event, deleteTarget),
                    content = homeScreenDeleteIcon(displayTitle)
                )
            }
            // The date is set in semi-bold and followed by a smaller reminder summary, so both fit
            // in a single Text.
            val dateReminderText = buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                    append(calendarEvent.displayDateTime(context))
                }
                withStyle(
                    SpanStyle(
                        fontSize = MaterialTheme.typography.labelSmall.fontSize
                    )
                ) {
                    append("  ")
                    append(
                        listOfNotNull(
                            stringResource(
                                when {
                                    // All-day events use their own pair of strings. For example,
                                    // isAllDay=true with dayBeforeEnabled=false picks
                                    // all_day_day_before_off, while a timed event with the
                                    // reminder on picks day_before_status_on.
                                    event.isAllDay && event.dayBeforeEnabled ->
                                        R.string.all_day_day_before_on
                                    event.isAllDay ->
                                        R.string.all_day_day_before_off
                                    event.dayBeforeEnabled ->
                                        R.string.day_before_status_on
                                    else ->
                                        R.string.day_before_status_off
                                }
                            ),
                            if (event.isAllDay) {
                                // All-day events have no alarm part. listOfNotNull drops this
                                // null, so they show one item with no " · " separator, while timed
                                // events show two items.
                                null
                            } else {
                                stringResource(
                                    if (event.alarmEnabled) {
                                        R.string.alarm_status_on
                                    } else {
                                        R.string.alarm_status_off
                                    }
                                )
                            }
                        ).joinToString(separator = " · ")
                    )
                }
            }
            Text(
                text = dateReminderText,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
            // The status line is colored with the error color when needsAttention is set and with
            // primary otherwise. Tapping it calls the same edit callback as the title.
            if (AlarmStatusPresentation.showInList(alarmStatus)) {
                val statusText = stringResource(alarmStatusText(alarmStatus.kind))
                Text(
                    text = statusText,
                    style = MaterialTheme.typography.labelMedium,
                    color = if (alarmStatus.needsAttention) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.primary
                    },
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .clickable { onEditEvent(event) }
                )
            }
        }
        // The divider comes after the Column, so every item, including the last one, ends with a
        // divider.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}
