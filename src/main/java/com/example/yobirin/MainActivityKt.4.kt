package com.example.yobirin

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Job

private fun readAlarmFlagTwo(state: MutableState<Boolean>): Boolean = state.value

private fun writeAlarmFlagTwo(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readAlarmFlagThree(state: MutableState<Boolean>): Boolean = state.value

private fun writeAlarmFlagThree(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readAlarmFlagFour(state: MutableState<Boolean>): Boolean = state.value

private fun writeAlarmFlagFour(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun invokeAlarmSettings(
    onAlarmSettingsChanged: (Boolean, Boolean, Boolean, Boolean) -> Unit,
    useAlarmOne: MutableState<Boolean>,
    useAlarmTwo: MutableState<Boolean>,
    useAlarmThree: MutableState<Boolean>,
    useAlarmFour: MutableState<Boolean>
) {
    // The flags are read at call time and passed in the order one to four, matching the callback's
    // parameters; swapping them would map an alarm to the wrong setting.
    onAlarmSettingsChanged(
        readAlarmFlagOne(useAlarmOne),
        readAlarmFlagTwo(useAlarmTwo),
        readAlarmFlagThree(useAlarmThree),
        readAlarmFlagFour(useAlarmFour)
    )
}

@Composable
internal fun PermissionNotice(
    message: String,
    actionText: String,
    onClick: () -> Unit
) {
    // The top padding separates the notice from the content above it, and the message uses the
    // theme's error colour so it stands out from normal text.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            text = message,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.error
        )
        TextButton(onClick = onClick) {
            Text(actionText)
        }
    }
}

@Composable
internal fun DateField(
    context: Context,
    date: LocalDate,
    labelResource: Int,
    onDateSelected: (LocalDate) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each click builds a new dialog that opens on the current date; onDateSelected runs only when
    // a date is confirmed, so cancelling leaves the date unchanged.
    OutlinedButton(
        onClick = {
            // DatePickerDialog months are zero-based, LocalDate months start at 1
            DatePickerDialog(
                context,
                { _, year, month, dayOfMonth -> onDateSelected(LocalDate.of(year, month + 1, dayOfMonth)) },
                date.year,
                date.monthValue - 1,
                date.dayOfMonth
            ).show()
        },
        modifier = modifier
    ) {
        Column(
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = stringResource(labelResource),
                style = MaterialTheme.typography.labelSmall
            )
            // The pattern has only numeric fields, so the primary locale from locales[0] does not
            // change the text: the year, month and day always come out zero-padded and split by
            // slashes.
            Text(
                text = date.format(
                    DateTimeFormatter.ofPattern(
                        "yyyy/MM/dd",
                        context.resources.configuration.locales[0]
                    )
                )
            )
        }
    }
}

/**
 * Each setter below writes straight into Compose state, so whatever reads that state recomposes;
 * none of them checks the value before writing.
 */
internal fun setSelectedEvent(value: MutableState<RegisteredEvent?>, event: RegisteredEvent) {
    value.value = event
}

private fun setTextInput(value: MutableState<String>, newValue: String) {
    value.value = newValue
}

internal fun setStartDate(value: MutableState<LocalDate>, date: LocalDate) {
    value.value = date
}

internal fun setEndDate(value: MutableState<LocalDate>, date: LocalDate) {
    value.value = date
}

internal fun setCalendarEvents(value: MutableState<List<CalendarEvent>>, events: List<CalendarEvent>) {
    value.value = events
}

internal fun setEventIdentities(
    value: MutableState<Set<EventIdentity>>,
    identities: Set<EventIdentity>
) {
    value.value = identities
}

internal fun setRegisteredEvents(
    value: MutableState<List<RegisteredEvent>>,
    events: List<RegisteredEvent>
) {
    value.value = events
}

internal fun setMessage(value: MutableState<String>, message: String) {
    value.value = message
}

/**
 * Takes a non-null failure, so it can record an error but never clear one.
 */
internal fun setImportFailure(
    value: MutableState<CalendarImportFailure?>,
    failure: CalendarImportFailure
) {
    value.value = failure
}

private fun setJob(value: MutableState<Job?>, job: Job) {
    value.value = job
}

internal fun setCounter(value: MutableIntState, newValue: Int) {
    value.intValue = newValue
}

/**
 * Null clears the value; setSelectedId behaves the same way.
 */
internal fun setOptionalInt(value: MutableState<Int?>, newValue: Int?) {
    value.value = newValue
}

internal fun setAlarmStatuses(
    value: MutableState<List<AlarmStatusSnapshot>>,
    statuses: List<AlarmStatusSnapshot>
) {
    value.value = statuses
}

internal fun setPageIndex(value: MutableIntState, newValue: Int) {
    value.intValue = newValue
}

internal fun setAlarmPermissions(
    value: MutableState<AlarmStatusPermissions?>,
    permissions: AlarmStatusPermissions
) {
    value.value = permissions
}

internal fun setTimestamp(value: MutableLongState, newValue: Long) {
    value.longValue = newValue
}

internal fun setSelectedId(
    value: MutableState<Int?>,
    id: Int?
) {
    value.value = id
}

internal fun setHomeSelectedEvent(
    value: MutableState<RegisteredEvent?>,
    event: RegisteredEvent
) {
    value.value = event
}
