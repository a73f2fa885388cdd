/*
 * Composes the import, home and alarm-settings screens and their small parts. Each screen takes
 * state and callbacks from its caller and only reports user actions back; local remembered state
 * is limited to the home delete dialog and the settings drafts. The import screen feeds a header
 * item and event rows into one LazyColumn. The home screen pairs a scrolling list with a pinned
 * add button and a confirm-before-delete dialog. The settings screen edits four flags locally and
 * hands them to onSave together. Setters write values straight into MutableState holders, and
 * helpers build delete callbacks and icons for home rows.
 */
package com.example.yobirin

import android.app.DatePickerDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.CalendarContract
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Job

// The import screen: a lazy list of a header, a status row and the event rows.

@Composable
internal fun ImportScreen(
    modifier: Modifier,
    startDate: LocalDate,
    endDate: LocalDate,
    events: List<CalendarEvent>,
    selectedEventIds: Set<EventIdentity>,
    registeredEventIds: Set<EventIdentity>,
    hasSearched: Boolean,
    isLoading: Boolean,
    permissionDenied: Boolean,
    loadFailure: CalendarImportFailure?,
    registrationMessage: String?,
    onStartDateChange: (LocalDate) -> Unit,
    onEndDateChange: (LocalDate) -> Unit,
    onLoadClick: () -> Unit,
    onEventSelected: (EventIdentity, Boolean) -> Unit,
    onRegisterClick: () -> Unit,
) {
    // Read here because CompositionLocals can't be read inside the row's click lambda.
    val context = LocalContext.current
    // Equal dates form a valid one-day range.
    val invalidRange = startDate.isAfter(endDate)
    // Header and rows share one LazyColumn, so the header built from the dates and the load and
    // register callbacks scrolls away with the rows instead of staying fixed.
    LazyColumn(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // The header item has no key and always comes first, ahead of the loading, empty or event
        // entries added by the when below.
        item {
            // A new ImportScreenItem is built each time this item recomposes and is invoked at
            // once, so it always sees the current dates, results, selection and messages.
            with(ImportScreenItem(
                isLoading = isLoading,
                invalidRange = invalidRange,
                onLoad = onLoadClick,
                hasSearched = hasSearched,
                events = events,
                selectedEvents = selectedEventIds,
                onRegister = onRegisterClick,
                permissionDenied = permissionDenied,
                context = context,
                loadFailure = loadFailure,
                registrationMessage = registrationMessage,
                startDate = startDate,
                onStartDateChange = onStartDateChange,
                endDate = endDate,
                onEndDateChange = onEndDateChange,
            )) { invoke() }
        }
        when {
            // Loading is checked first, so it hides both the empty message and any stale events.
            isLoading -> item { CalendarEmptyState(stringResource(R.string.loading)) }
            // The empty message needs a finished search with no failure and no import running;
            // otherwise an empty list simply shows no rows below the header.
            hasSearched && !permissionDenied && loadFailure == null && events.isEmpty() ->
                item { CalendarEmptyState(stringResource(R.string.no_events_found)) }
            else -> items(events, { "${it.calendarId}:${it.eventId}:${it.beginMillis}" }) { event ->
                val identity = EventIdentity.from(event)
                // Rows are shown as imported, and cannot be selected, when availableForImport
                // is false, not just when the identity is already in registeredEventIds.
                EventRow(
                    event = event,
                    imported = !event.availableForImport || identity in registeredEventIds,
                    checked = identity in selectedEventIds,
                    onCheckedChange = { checked -> onEventSelected(identity, checked) },
                    onOpen = { context.openEvent(event.eventId) },
                )
            }
        }
    }
}

/**
 * ホーム画面を表示するComposable
 */
@Composable
fun HomeScreen(
    modifier: Modifier,
    events: List<RegisteredEvent>,
    alarmStatuses: Map<String, AlarmStatusDisplay>,
    showOrphanCleanupMessage: Boolean,
    statusReadFailed: Boolean,
    isRetryingReservations: Boolean,
    retryMessage: Int?,
    onRetryReservations: () -> Unit,
    notificationsAllowed: Boolean,
    notificationPermissionDenied: Boolean,
    exactAlarmsAllowed: Boolean,
    onRequestNotificationPermission: () -> Unit,
    onOpenNotificationSettings: () -> Unit,
    onOpenExactAlarmSettings: () -> Unit,
    onAddEventsClick: () -> Unit,
    onEditEvent: (RegisteredEvent) -> Unit,
    onEventEnabledChange: (RegisteredEvent, Boolean) -> Unit,
    onDeleteEvent: (RegisteredEvent) -> Unit
) {
    // The context is read once here and passed down to every row.
    val context = LocalContext.current
    // 削除確認ダイアログ用の状態管理
    val deleteTarget = remember { mutableStateOf<RegisteredEvent?>(null) }
    // deleteTarget is also handed whole to every row, while this delegate reads and clears the
    // same state here, so a row writing it opens the dialog below.
    var deleteTargetEvent by deleteTarget

    // The Column has only two children, the weighted list and the add button; the delete dialog is
    // composed outside it.
    Column(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start // リスト全体を左寄せにする
    ) {
        // weight(1f) gives the list all height left over after the add button, so the button
        // stays pinned at the bottom while the list scrolls. The header is a list item, so it
        // scrolls away with the events.
        LazyColumn(modifier = Modifier.weight(1f), content = {
            // ヘッダー部分を1つのアイテムとしてリストに追加
            item {
                // Arguments are passed by position, in HomeScreenHeader's own order, which differs
                // from HomeScreen's parameter order; several adjacent Booleans could be swapped
                // unnoticed, so edit this call against that signature.
                HomeScreenHeader(showOrphanCleanupMessage, statusReadFailed, onRetryReservations, onRequestNotificationPermission, isRetryingReservations, onOpenNotificationSettings, notificationsAllowed, notificationPermissionDenied, alarmStatuses, exactAlarmsAllowed, events, retryMessage, onOpenExactAlarmSettings)
            }
            if (events.isEmpty()) {
                // The header still renders when there are no events, and this message appears
                // beneath it.
                item { EmptyEventsMessage() }
            }
            items(events.size, key = { index -> events[index].registrationId }) { index ->
                // Each row is keyed by registrationId, so IDs must be unique; LazyColumn throws on
                // duplicate keys. The delete callback only records the target event. onDeleteEvent runs
                // only after the user confirms in the dialog below.
                with(HomeScreenEventItem(events, alarmStatuses, onEditEvent, onEventEnabledChange, deleteTarget, context)) { invoke(index) }
            }
        })
        // This button sits outside the LazyColumn, so it stays visible however long the list is.
        Button(
            onClick = onAddEventsClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .heightIn(min = 52.dp),
            // Standard Button (solid primary)
        ) { Text(stringResource(R.string.add_events)) }
    }

    // 削除確認ダイアログ
    deleteTargetEvent?.let { event ->
        AlertDialog(
            onDismissRequest = { deleteTargetEvent = null },
            title = { Text(stringResource(R.string.ui_delete_title)) },
            text = {
                val eventName = event.title.ifBlank { stringResource(R.string.untitled_event) }
                Text(
                    stringResource(R.string.ui_delete_message, eventName),
                    modifier = Modifier.verticalScroll(rememberScrollState())
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        deleteTargetEvent = null
                        onDeleteEvent(event)
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                ) {
                    // Pressing this clears the target before calling onDeleteEvent, so the dialog
                    // is dismissed whatever the deletion callback then does.
                    Text(stringResource(R.string.delete))
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteTargetEvent = null }) {
                    // Cancel and an outside tap both only clear the target, so nothing is deleted.
                    Text(stringResource(R.string.action_cancel))
                }
            }
        )
    }
}

// Lays out the alarm settings of one event with its status, action buttons,
// toggles and save button.
@Composable
internal fun AlarmSettingsScreen(
    modifier: Modifier,
    event: RegisteredEvent,
    alarmStatus: AlarmStatusDisplay,
    isRetryingReservations: Boolean,
    retryAvailable: Boolean,
    retryMessage: Int?,
    onRetryReservations: () -> Unit,
    onOpenNotificationSettings: () -> Unit,
    onOpenExactAlarmSettings: () -> Unit,
    onSave: (
        dayBeforeEnabled: Boolean,
        alarmEnabled: Boolean,
        soundEnabled: Boolean,
        vibrationEnabled: Boolean
    ) -> Unit
) {
    // Keyed on registrationId, so switching to another event resets these drafts, while
    // recomposing the same event keeps unsaved edits even if the event's stored values change.
    var dayBeforeEnabled by remember(event.registrationId) { mutableStateOf(event.dayBeforeEnabled) }
    var alarmEnabled by remember(event.registrationId) { mutableStateOf(event.alarmEnabled) }
    var soundEnabled by remember(event.registrationId) { mutableStateOf(event.soundEnabled) }
    var vibrationEnabled by remember(event.registrationId) { mutableStateOf(event.vibrationEnabled) }
    // The scroll offset is remembered, so the form keeps its position across recompositions.
    val scrollState = rememberScrollState()

    // verticalScroll comes before padding, so the 20dp padding scrolls together with the content.
    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A blank or whitespace-only title falls back to the untitled label.
        Text(
            text = event.title.ifBlank { stringResource(R.string.untitled_event) },
            style = MaterialTheme.typography.titleLarge
        )
        // The registered event is converted to a CalendarEvent to reuse its date formatting, so
        // this line matches the import rows' date text.
        Text(
            text = event.toCalendarEvent().displayDateTime(LocalContext.current),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        AlarmStatusDetails(alarmStatus)
        // Joins each part's reason with the overall reason, so a problem in any single part still
        // shows the matching button.
        val buttonReasons = alarmStatus.parts.map { part -> part.reason } + alarmStatus.reason
        // For example, one part with reason EXACT and an overall reason of CHANNEL make the list
        // [EXACT, CHANNEL], so both this button and the exact-alarm button appear.
        if (buttonReasons.any {
                it == AlarmStatusReason.NOTIFICATIONS ||
                    it == AlarmStatusReason.CHANNEL ||
                    it == AlarmStatusReason.PERMISSION
            }
        ) {
            TextButton(onClick = onOpenNotificationSettings) {
                Text(stringResource(R.string.notification_settings))
            }
        }
        // PERMISSION appears in both checks, so it shows both the settings button and the exact
        // alarm button.
        if (buttonReasons.any {
                it == AlarmStatusReason.EXACT || it == AlarmStatusReason.PERMISSION
            }
        ) {
            TextButton(onClick = onOpenExactAlarmSettings) {
                Text(stringResource(R.string.exact_alarm_settings))
            }
        }
        // Retry controls appear only while the status needs attention or is pending; otherwise
        // only a leftover retry message, if any, is shown.
        if (alarmStatus.needsAttention || alarmStatus.kind == AlarmStatusKind.PENDING) {
            // retryAvailable comes from the caller unchanged; unlike HomeScreenHeader, this screen
            // does not derive it from the ringing state itself.
            AlarmStatusRetry(
                isRetryingReservations,
                retryAvailable,
                retryMessage,
                onRetryReservations
            )
        } else if (retryMessage != null) {
            // retryMessage is a string resource id, so it must name a valid string here and in the
            // header.
            Text(
                text = stringResource(retryMessage),
                style = MaterialTheme.typography.bodySmall
            )
        }

        // The day-before toggle shows for every event; only its label switches for all-day events.
        SettingsToggle(
            stringResource(
                if (event.isAllDay) R.string.all_day_day_before_notification
                else R.string.day_before_notification
            ),
            dayBeforeEnabled,
            { dayBeforeEnabled = it }
        )

        // For all-day events the alarm, sound and vibration toggles are hidden, but their
        // remembered values are still passed to onSave unchanged.
        if (event.isAllDay) {
            Text(
                text = stringResource(R.string.all_day_has_no_alarm),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        } else {
            // Each switch changes only its local draft, and nothing is stored until Save is
            // pressed.
            SettingsToggle(
                stringResource(R.string.thirty_minute_alarm),
                alarmEnabled,
                { alarmEnabled = it }
            )
            SettingsToggle(
                stringResource(R.string.alarm_sound_enabled),
                soundEnabled,
                { soundEnabled = it }
            )
            SettingsToggle(
                stringResource(R.string.alarm_vibration_enabled),
                vibrationEnabled,
                { vibrationEnabled = it }
            )
        }

        // Always sends all four flags, including ones whose toggles are hidden for all-day events.
        Button(
            onClick = {
                onSave(dayBeforeEnabled, alarmEnabled, soundEnabled, vibrationEnabled)
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(stringResource(R.string.save))
        }
    }
}

/**
 * These one-line helpers read or write a MutableState<Boolean> with no checks; invokeSave below
 * reads all four flags through the readers.
 */
private fun readDayBeforeEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun readAlarmEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun writeAlarmEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSoundEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun writeSoundEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readVibrationEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun writeVibrationEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun invokeSave(
    onSave: (Boolean, Boolean, Boolean, Boolean) -> Unit,
    dayBeforeEnabled: MutableState<Boolean>,
    alarmEnabled: MutableState<Boolean>,
    soundEnabled: MutableState<Boolean>,
    vibrationEnabled: MutableState<Boolean>
) {
    // The flags are read at call time and passed in onSave's order (day before, alarm, sound,
    // vibration), matching the callback's parameters; swapping them would map an alarm to the
    // wrong setting.
    onSave(
        readDayBeforeEnabled(dayBeforeEnabled),
        readAlarmEnabled(alarmEnabled),
        readSoundEnabled(soundEnabled),
        readVibrationEnabled(vibrationEnabled)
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
        // onClick is passed straight through, so the caller decides whether the button requests a
        // permission or opens a settings page; HomeScreenHeader uses both forms.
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
            // labelResource is a string resource id, resolved on each composition.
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
internal fun setEditingEvent(value: MutableState<RegisteredEvent?>, event: RegisteredEvent) {
    value.value = event
}

private fun setAlarmSoundName(value: MutableState<String>, newValue: String) {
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

internal fun setRegistrationMessage(value: MutableState<String>, message: String) {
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

/**
 * Int and Long holders are written through intValue and longValue, the primitive accessors of
 * MutableIntState and MutableLongState, so the values are not boxed.
 */
internal fun setLoadRequestId(value: MutableIntState, newValue: Int) {
    value.intValue = newValue
}

/**
 * Null clears the value; setRetryMessage behaves the same way.
 */
internal fun setBulkMessage(value: MutableState<Int?>, newValue: Int?) {
    value.value = newValue
}

internal fun setAlarmSnapshots(
    value: MutableState<List<AlarmStatusSnapshot>>,
    statuses: List<AlarmStatusSnapshot>
) {
    value.value = statuses
}

internal fun setOrphanCleanupCount(value: MutableIntState, newValue: Int) {
    value.intValue = newValue
}

internal fun setAlarmPermissions(
    value: MutableState<AlarmStatusPermissions?>,
    permissions: AlarmStatusPermissions
) {
    // Only non-null permissions can be written here, so this function can set the holder but never
    // clear it.
    value.value = permissions
}

internal fun setStatusNow(value: MutableLongState, newValue: Long) {
    value.longValue = newValue
}

internal fun setRetryMessage(
    value: MutableState<Int?>,
    id: Int?
) {
    value.value = id
}

internal fun setDeleteTarget(
    value: MutableState<RegisteredEvent?>,
    event: RegisteredEvent
) {
    value.value = event
}

/**
 * The returned lambda captures the event and the state, and calling it only records the event as
 * delete target; given HomeScreen's deleteTarget, that opens its confirmation dialog.
 */
internal fun homeScreenDeleteClick(event: RegisteredEvent, state: MutableState<RegisteredEvent?>): () -> Unit =
    { setDeleteTarget(state, event) }

/**
 * Wraps DeleteEventIcon in a composable lambda, so a row can take the icon as a slot; name is
 * passed through unchanged.
 */
internal fun homeScreenDeleteIcon(name: String): @Composable () -> Unit = { DeleteEventIcon(name) }

@Composable
private fun HomeScreenHeader(
    showOrphanCleanupMessage: Boolean,
    statusReadFailed: Boolean,
    onRetryReservations: () -> Unit,
    onRequestNotificationPermission: () -> Unit,
    isRetryingReservations: Boolean,
    onOpenNotificationSettings: () -> Unit,
    notificationsAllowed: Boolean,
    notificationPermissionDenied: Boolean,
    alarmStatuses: Map<String, AlarmStatusDisplay>,
    exactAlarmsAllowed: Boolean,
    events: List<RegisteredEvent>,
    retryMessage: Int?,
    onOpenExactAlarmSettings: () -> Unit
) {
    // Items sit 8dp apart in a fixed order: notification notice, exact-alarm notice, orphan
    // message, retry area, then help text.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (!notificationsAllowed) {
            // The runtime request exists only from API 33, and does nothing once denied.
            val openSettings = notificationPermissionDenied ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
            // For example, on API 32 openSettings is true, so the button opens notification
            // settings even though the user never denied a request.
            PermissionNotice(
                stringResource(R.string.notification_permission_needed),
                stringResource(if (openSettings) R.string.notification_settings else R.string.allow_notifications),
                if (openSettings) onOpenNotificationSettings else onRequestNotificationPermission
            )
        }
        // No runtime prompt is offered for exact alarms, so this notice always opens the settings
        // page.
        if (!exactAlarmsAllowed) {
            PermissionNotice(
                stringResource(R.string.exact_alarm_permission_needed),
                stringResource(R.string.exact_alarm_settings),
                onOpenExactAlarmSettings
            )
        }
        // Only a flag arrives here, so the message text is fixed and states no count.
        if (showOrphanCleanupMessage) {
            Text(stringResource(R.string.alarm_status_orphan_cleanup), style = MaterialTheme.typography.bodySmall)
        }
        // A failed status read alone is enough; otherwise a single entry that needs attention or
        // is PENDING, among any number of others, shows the retry area.
        if (statusReadFailed ||
            alarmStatuses.values.any { it.needsAttention || it.kind == AlarmStatusKind.PENDING }
        ) {
            // This fills the slot that AlarmSettingsScreen fills with retryAvailable; it is false
            // as soon as any event's alarmProgress is the string "RINGING".
            AlarmStatusRetry(
                isRetryingReservations,
                events.none { it.alarmProgress == "RINGING" },
                retryMessage,
                onRetryReservations
            )
        } else if (retryMessage != null) {
            // When nothing needs retrying, a leftover retry message still shows on its own,
            // without the retry controls.
            Text(stringResource(retryMessage), style = MaterialTheme.typography.bodySmall)
        }
        Text(
            stringResource(R.string.ui_switch_help),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
private fun EmptyEventsMessage() {
    Column(modifier = Modifier.padding(vertical = 24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.no_registered_alarms), style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.ui_empty_help), style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun CalendarEmptyState(message: String) {
    // Used for both the loading text and the no-events text of the import screen, in the muted
    // colour.
    Text(
        text = message,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(vertical = 24.dp)
    )
}

@Composable
private fun EventRow(
    event: CalendarEvent,
    imported: Boolean,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onOpen: () -> Unit
) {
    // The whole row opens the event, while an enabled checkbox handles its own taps, so checking a
    // row does not open the calendar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Imported rows still show their checked state but cannot be toggled.
        Checkbox(checked = checked, onCheckedChange = onCheckedChange, enabled = !imported)
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = event.title.ifBlank { stringResource(R.string.untitled_event) },
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = event.displayDateTime(LocalContext.current),
                style = MaterialTheme.typography.bodySmall
            )
            // The registered label appears for every imported row, including rows marked only
            // because availableForImport is false.
            if (imported) {
                Text(
                    text = stringResource(R.string.registered),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
    // The divider is drawn after every row, including the last one.
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
}

/**
 * Views the event through the calendar provider's events URI built from eventId alone; the
 * calendar id and begin time are not passed.
 */
internal fun Context.openEvent(eventId: Long) {
    startActivity(Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)))
}

@Composable
private fun SettingsToggle(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The label takes all remaining width, so the switch always sits at the right edge.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
