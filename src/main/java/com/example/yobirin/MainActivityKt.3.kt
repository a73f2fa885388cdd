package com.example.yobirin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

// Lays out the alarm settings of one event with its status, action buttons,
// toggles and save button.
@Composable
private fun AlarmSettingsScreen(
    modifier: Modifier,
    event: RegisteredEvent,
    alarmStatus: AlarmStatusDisplay,
    isRetryingAlarmStatus: Boolean,
    hasRetriedAlarmStatus: Boolean,
    retryMessageRes: Int?,
    onRetryAlarmStatus: () -> Unit,
    onOpenAppSettings: () -> Unit,
    onRequestBatteryOptimization: () -> Unit,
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
    val scrollState = rememberScrollState()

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
        Text(
            text = event.toCalendarEvent().displayDateTime(LocalContext.current),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        AlarmStatusDetails(alarmStatus)
        // Joins each part's reason with the overall reason, so a problem in any single part still
        // shows the matching button.
        val buttonReasons = alarmStatus.parts.map { part -> part.reason } + alarmStatus.reason
        if (buttonReasons.any {
                it == AlarmStatusReason.NOTIFICATIONS ||
                    it == AlarmStatusReason.CHANNEL ||
                    it == AlarmStatusReason.PERMISSION
            }
        ) {
            TextButton(onClick = onOpenAppSettings) {
                Text(stringResource(R.string.open_notification_settings))
            }
        }
        // PERMISSION appears in both checks, so it shows both the settings button and the battery
        // optimization button.
        if (buttonReasons.any {
                it == AlarmStatusReason.EXACT || it == AlarmStatusReason.PERMISSION
            }
        ) {
            TextButton(onClick = onRequestBatteryOptimization) {
                Text(stringResource(R.string.request_battery_optimization_exemption))
            }
        }
        // Retry controls appear only while the status needs attention or is pending; otherwise
        // only a leftover retry message, if any, is shown.
        if (alarmStatus.needsAttention || alarmStatus.kind == AlarmStatusKind.PENDING) {
            AlarmStatusRetry(
                isRetryingAlarmStatus,
                hasRetriedAlarmStatus,
                retryMessageRes,
                onRetryAlarmStatus
            )
        } else if (retryMessageRes != null) {
            Text(
                text = stringResource(retryMessageRes),
                style = MaterialTheme.typography.bodySmall
            )
        }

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
            Text(stringResource(R.string.save_alarm_settings))
        }
    }
}
