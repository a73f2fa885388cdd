package com.example.yobirin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Stateless apart from the language choice, which writes to AppPreferences directly. Every other
 * change goes out through the callbacks, and the caller supplies the new values.
 */
@Composable
private fun SettingsScreen(
    modifier: Modifier,
    snoozeEnabled: Boolean,
    alarmSoundName: String,
    events: List<RegisteredEvent>,
    bulkBusy: Boolean,
    bulkMessage: Int?,
    onBulkSound: (Boolean) -> Unit,
    onBulkVibration: (Boolean) -> Unit,
    onBulkDelete: (Set<String>) -> Unit,
    onChooseAlarmSound: () -> Unit,
    onSnoozeEnabledChange: (Boolean) -> Unit
) {
    val scrollState = rememberScrollState()
    // Padding comes after verticalScroll, so it scrolls with the content.
    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        SettingsPanel {
            // Read here because LocalContext.current is composable and cannot be called inside the
            // onClick lambda.
            val context = LocalContext.current
            Text("言語", style = MaterialTheme.typography.titleMedium)
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                // Passing the index and the entry count lets itemShape round only the outer ends
                // of the first and last buttons, so the row's shape follows the order of entries.
                AppLanguageChoice.entries.forEachIndexed { index, choice ->
                    SegmentedButton(
                        selected = AppPreferences.language() == choice,
                        onClick = {
                            AppPreferences.setLanguage(context, choice)
                        },
                        shape = SegmentedButtonDefaults.itemShape(index, AppLanguageChoice.entries.size),
                        label = { Text(stringResource(choice.labelRes)) }
                    )
                }
            }
        }
        SettingsPanel(R.string.ui_alarm_section) {
            FullScreenAlarmSettings()
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text column the width left over, so long text wraps instead
                // of pushing the switch out of the row.
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.snooze_setting), style = MaterialTheme.typography.titleMedium)
                    Text(
                        stringResource(R.string.snooze_interval_fixed),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // stringResource is composable and cannot be called inside the semantics block.
                // The switch gets the same accessible name as the title beside it.
                val label = stringResource(R.string.snooze_setting)
                Switch(
                    checked = snoozeEnabled,
                    onCheckedChange = onSnoozeEnabledChange,
                    modifier = Modifier.semantics { contentDescription = label }
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.alarm_sound), style = MaterialTheme.typography.titleMedium)
                    Text(
                        alarmSoundName,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                TextButton(onClick = onChooseAlarmSound) { Text(stringResource(R.string.alarm_sound_choose)) }
            }
        }
        SettingsPanel {
            BulkSettingsControls(
                events = events,
                busy = bulkBusy,
                message = bulkMessage,
                onSound = onBulkSound,
                onVibration = onBulkVibration,
                onDelete = onBulkDelete
            )
        }
        val context = LocalContext.current
        // The calendar panel is left out entirely while the gate reports it unavailable.
        if (CalendarFollowReleaseGate.available(context)) {
            SettingsPanel {
                CalendarFollowPanel()
            }
        }
    }
}
