/*
 * Renders the app's main content area inside the given padding by choosing one of four screens
 * from shared state: the calendar import screen, the alarm settings for the event being edited,
 * the settings screen, or the home list of registered events. It keeps no state of its own. Every
 * value it shows is read from MutableState holders supplied by the caller. Its callbacks write
 * back into those same holders, launch suspend work on the supplied scope, hand bulk actions to
 * runBulk, or start the supplied activity-result launchers. The screens are checked in a fixed
 * priority order, so the flags can overlap without conflict.
 */
package com.example.yobirin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Collects the dependencies and state holders of the padded content so the composable body can be
 * called with only the padding. The holders are shared with the caller, so changes made here are
 * visible there and the reverse. The launchers must already be registered by the caller, and their
 * result callbacks are not handled in this class.
 */
internal class YobirinAppPaddedContent(
    private val context: Context,
    private val loadEvents: () -> Unit,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val scope: CoroutineScope,
    private val dao: RegisteredEventDao,
    private val alarmStatuses: Map<String, AlarmStatusDisplay>,
    private val retryReservations: () -> Unit,
    private val exactAlarmSettingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val runBulk: (suspend () -> BulkResult) -> Unit,
    private val bulkActions: BulkEventActions,
    private val alarmSoundPickerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val showImportScreen: MutableState<Boolean>,
    private val startDate: MutableState<LocalDate>,
    private val endDate: MutableState<LocalDate>,
    private val events: MutableState<List<CalendarEvent>>,
    private val selectedEvents: MutableState<Set<EventIdentity>>,
    private val registeredEvents: MutableState<List<RegisteredEvent>>,
    private val hasSearched: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val permissionDenied: MutableState<Boolean>,
    private val loadFailure: MutableState<CalendarImportFailure?>,
    private val registrationMessage: MutableState<String?>,
    private val loadJob: MutableState<Job?>,
    private val loadRequestId: MutableIntState,
    private val editingEvent: MutableState<RegisteredEvent?>,
    private val retryingReservations: MutableState<Boolean>,
    private val retryMessage: MutableState<Int?>,
    private val showSettingsScreen: MutableState<Boolean>,
    private val snoozeEnabled: MutableState<Boolean>,
    private val alarmSoundName: MutableState<String>,
    private val bulkBusy: MutableState<Boolean>,
    private val bulkMessage: MutableState<Int?>,
    private val orphanCleanupCount: MutableIntState,
    private val statusReadFailed: MutableState<Boolean>,
    private val notificationsAllowed: MutableState<Boolean>,
    private val notificationPermissionDenied: MutableState<Boolean>,
    private val exactAlarmsAllowed: MutableState<Boolean>,
    ) {
    // Reads each holder's value during composition, so Compose recomposes this content whenever
    // any of those values change.
    @Composable
    operator fun invoke(
        padding: PaddingValues,
    ) {
        // Priority is import, then editor, then settings, then home. For example, if
        // showImportScreen is true and editingEvent is also set, the import screen is shown. The
        // home screen appears only when all three conditions are false.
        if (showImportScreen.value) {
                    // Both date handlers do the same reset and differ only in which date they set.
                    // Each one cancels any running load, advances loadRequestId, and clears the
                    // results, selection, message and error flags. As a result, a changed range
                    // never shows events or selections from the previous range, and the user must
                    // press load again. registeredEventIds is rebuilt on each recomposition as a
                    // set of identities so the import screen can mark events that are already
                    // registered.
                    ImportScreen(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(padding),
                        startDate = startDate.value,
                        endDate = endDate.value,
                        events = events.value,
                        selectedEventIds = selectedEvents.value,
                        registeredEventIds = registeredEvents.value.map { it.identity }.toSet(),
                        hasSearched = hasSearched.value,
                        isLoading = isLoading.value,
                        permissionDenied = permissionDenied.value,
                        loadFailure = loadFailure.value,
                        registrationMessage = registrationMessage.value,
                        onStartDateChange = {
                            loadJob.value?.cancel()
                            loadRequestId.intValue++
                            isLoading.value = false
                            startDate.value = it
                            events.value = emptyList()
                            selectedEvents.value = emptySet()
                            registrationMessage.value = null
                            hasSearched.value = false
                            permissionDenied.value = false
                            loadFailure.value = null
                        },
                        onEndDateChange = {
                            loadJob.value?.cancel()
                            loadRequestId.intValue++
                            isLoading.value = false
                            endDate.value = it
                            events.value = emptyList()
                            selectedEvents.value = emptySet()
                            registrationMessage.value = null
                            hasSearched.value = false
                            permissionDenied.value = false
                            loadFailure.value = null
                        },
                        onLoadClick = {
                            val hasPermission = ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.READ_CALENDAR,
                            ) == PackageManager.PERMISSION_GRANTED

                            if (hasPermission) {
                                // READ_CALENDAR is already granted, so the load starts right away
                                // without a permission prompt.
                                loadEvents()
                            } else {
                                // Only asks for the permission. What happens after the user
                                // answers depends on the callback the caller attached to
                                // permissionLauncher, not on this lambda.
                                permissionLauncher.launch(Manifest.permission.READ_CALENDAR)
                            }
                        },
                        onEventSelected = { identity, isSelected ->
                            selectedEvents.value = if (isSelected) {
                                // Builds a new set instead of mutating the old one, so assigning
                                // it to the state triggers recomposition. Adding an identity that
                                // is already selected leaves the set unchanged.
                                selectedEvents.value + identity
                            } else {
                                // Removing an identity that is not selected is a no-op and still
                                // yields an equal set.
                                selectedEvents.value - identity
                            }
                        },
                        onRegisterClick = {
                            scope.launch {
                                // The state holders are passed in, not their values, so
                                // registerImportedEvents can update them when it finishes after suspending.
                                registerImportedEvents(
                                    eventDao = dao,
                                    context = context,
                                    calendarEvents = events,
                                    selectedEventIds = selectedEvents,
                                    hasSearched = hasSearched,
                                    showImportScreen = showImportScreen,
                                    registrationInfoMessage = registrationMessage,
                                )
                            }
                        },
                    )
                } else if (editingEvent.value != null) {
                    // The else-if condition just checked that editingEvent is non-null. Reading it
                    // once into target gives the screen a single consistent event for this
                    // composition.
                    val target = editingEvent.value!!
                    // If alarmStatuses has no entry for the event's registrationId, the status
                    // falls back to CHECKING. retryAvailable is false while any registered event
                    // has alarmProgress "RINGING". For example, with three events of which one is
                    // RINGING, retry is reported as unavailable.
                    AlarmSettingsScreen(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(padding),
                        event = target,
                        alarmStatus = alarmStatuses[target.registrationId] ?: AlarmStatusDisplay(AlarmStatusKind.CHECKING),
                        isRetryingReservations = retryingReservations.value,
                        retryAvailable = registeredEvents.value
                            .none { it.alarmProgress == "RINGING" },
                        retryMessage = retryMessage.value,
                        onRetryReservations = retryReservations,
                        onOpenNotificationSettings = {
                            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                            context.startActivity(intent)
                        },
                        onOpenExactAlarmSettings = {
                            exactAlarmSettingsLauncher.launch(ExactAlarmSettings.intent(context))
                        },
                        onSave = { dayBefore, alarm, sound, vibration ->
                            editingEvent.value?.let { selected ->
                                scope.launch {
                                    // The event is read from editingEvent when Save is pressed,
                                    // not taken from the target captured during composition. If
                                    // the editor was cleared before the click, nothing is
                                    // launched. The holder itself is passed so saveEventOptions
                                    // can change it after it suspends.
                                    saveEventOptions(
                                        dao = dao,
                                        event = selected,
                                        dayBefore = dayBefore,
                                        alarm = alarm,
                                        sound = sound,
                                        vibration = vibration,
                                        context = context,
                                        editingEvent = editingEvent,
                                    )
                                }
                            }
                        },
                    )
                } else if (showSettingsScreen.value) {
                    // Each bulk callback wraps its action in a suspend lambda and passes it to
                    // runBulk, which decides how the action runs. Busy and result feedback come
                    // only from bulkBusy and bulkMessage. onPickAlarmSound starts the picker, and
                    // the chosen sound is handled by the caller's launcher callback.
                    SettingsScreen(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(padding),
                        snoozeEnabled = snoozeEnabled.value,
                        alarmSoundName = alarmSoundName.value,
                        registeredEvents = registeredEvents.value,
                        isBulkBusy = bulkBusy.value,
                        bulkMessage = bulkMessage.value,
                        onBulkSoundChange = { runBulk { setSoundAction(bulkActions, it) } },
                        onBulkVibrationChange = { runBulk { setVibrationAction(bulkActions, it) } },
                        onBulkRemove = { ids -> runBulk { deleteConfirmedAction(bulkActions, ids) } },
                        onPickAlarmSound = {
                            alarmSoundPickerLauncher.launch(AppSettings.createAlarmSoundPickerIntent(context))
                        },
                        onSnoozeEnabledChange = { enabled ->
                            AppSettings.setSnoozeEnabled(context, enabled)
                            snoozeEnabled.value = enabled
                            scope.launch {
                                // The preference is written and snoozeEnabled is updated
                                // synchronously before this coroutine starts, so the toggle
                                // changes immediately. Refreshing the snoozed alarms then runs in
                                // the background with the new value.
                                refreshSnoozedAlarms(
                                    enabled = enabled,
                                    dao = dao,
                                    context = context,
                                )
                            }
                        },
                    )
                } else {
                    // The orphan cleanup notice is shown whenever orphanCleanupCount is above
                    // zero; the exact count is not passed on. Opening the import screen or the
                    // editor only sets a holder, and the priority chain above then switches
                    // screens on the next recomposition.
                    HomeScreen(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(padding),
                        events = registeredEvents.value,
                        alarmStatuses = alarmStatuses,
                        showOrphanCleanupMessage = orphanCleanupCount.intValue > 0,
                        statusReadFailed = statusReadFailed.value,
                        isRetryingReservations = retryingReservations.value,
                        retryMessage = retryMessage.value,
                        onRetryReservations = retryReservations,
                        notificationsAllowed = notificationsAllowed.value,
                        notificationPermissionDenied = notificationPermissionDenied.value,
                        exactAlarmsAllowed = exactAlarmsAllowed.value,
                        onRequestNotificationPermission = {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                // The POST_NOTIFICATIONS runtime permission exists only from API
                                // 33 (TIRAMISU). On older versions this click does nothing here,
                                // and the notification settings callback remains the other option.
                                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        },
                        onOpenNotificationSettings = {
                            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                            context.startActivity(intent)
                        },
                        onOpenExactAlarmSettings = {
                            exactAlarmSettingsLauncher.launch(ExactAlarmSettings.intent(context))
                        },
                        onAddEventsClick = {
                            showImportScreen.value = true
                        },
                        onEditEvent = { event ->
                            editingEvent.value = event
                        },
                        onEventEnabledChange = { target, enabled ->
                            scope.launch {
                                // The enabled flag is applied inside a coroutine on scope. This
                                // lambda does not update registeredEvents itself, so any change to
                                // the list must come through the caller's state.
                                applyRegisteredEvent(
                                    dao = dao,
                                    event = target,
                                    enabled = enabled,
                                    context = context,
                                )
                            }
                        },
                        onDeleteEvent = { target ->
                            scope.launch {
                                // Removal also runs in a coroutine. Nothing here removes the event
                                // from registeredEvents or clears editingEvent, so those holders
                                // change only if other code updates them.
                                removeRegisteredEvent(
                                    dao = dao,
                                    event = target,
                                    context = context,
                                )
                            }
                        },
                    )
                }
    }
}
