/*
 * Turns alarm scheduling state into Compose text. readAlarmStatusPermissions gathers notification,
 * exact-alarm and channel state into an AlarmStatusPermissions value. alarmStatusText and
 * alarmStatusReasonText map each status kind and reason to a string resource. AlarmStatusDetails
 * renders an AlarmStatusDisplay through those mappings, showing per-part lines only when expanded.
 * AlarmStatusRetry holds no state: the caller supplies the retrying flag and handles the click.
 */
package com.example.yobirin

import android.app.NotificationManager
import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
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
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * A ReminderScheduler check that throws yields null rather than false, so a failed check stays
 * distinct from a denied permission. getSystemService may return null; isChannelBlocked accepts a
 * null receiver.
 */
fun readAlarmStatusPermissions(context: Context): AlarmStatusPermissions {
    val manager = context.getSystemService(NotificationManager::class.java)
    return AlarmStatusPermissions(
        notifications = runCatching { ReminderScheduler.notificationsAllowed(context) }.getOrNull(),
        exact = runCatching { ReminderScheduler.exactAlarmsAllowed(context) }.getOrNull(),
        dayBlocked = manager.isChannelBlocked("reminder_day_before"),
        alarmBlocked = manager.isChannelBlocked("alarm_controls"),
    )
}

/**
 * Returns true only when the manager exists, the channel exists and its importance is
 * IMPORTANCE_NONE. A null manager, a missing channel (null importance never equals the constant)
 * or any exception gives false, so the channel counts as not blocked.
 */
private fun NotificationManager?.isChannelBlocked(channelId: String): Boolean =
    runCatching {
        this?.getNotificationChannel(channelId)?.importance == NotificationManager.IMPORTANCE_NONE
    }.getOrDefault(false)

/**
 * With no else branch, the when must cover every AlarmStatusKind, so adding a kind will not
 * compile until it gets a string here.
 */
@StringRes fun alarmStatusText(kind: AlarmStatusKind): Int = when (kind) {
    AlarmStatusKind.CHECKING -> R.string.alarm_status_checking
    AlarmStatusKind.APPLIED -> R.string.alarm_status_applied
    AlarmStatusKind.PENDING -> R.string.alarm_status_pending
    AlarmStatusKind.CHECK -> R.string.alarm_status_check
    AlarmStatusKind.FAILED -> R.string.alarm_status_failed
    AlarmStatusKind.OFF -> R.string.alarm_status_disabled
    AlarmStatusKind.UNUSED -> R.string.alarm_status_unused
    AlarmStatusKind.PROCESSED -> R.string.alarm_status_processed
    AlarmStatusKind.PAST -> R.string.alarm_status_past
    AlarmStatusKind.DUE -> R.string.alarm_status_due
    AlarmStatusKind.RINGING -> R.string.alarm_status_ringing
    AlarmStatusKind.SNOOZED -> R.string.alarm_status_snoozed
    AlarmStatusKind.ENDED -> R.string.alarm_status_ended
    AlarmStatusKind.EXPIRED -> R.string.alarm_status_expired
}

/**
 * NONE maps to the receipt note, but AlarmStatusDetails checks for NONE before calling this, so it
 * never uses that mapping.
 */
@StringRes fun alarmStatusReasonText(reason: AlarmStatusReason): Int = when (reason) {
    AlarmStatusReason.NONE -> R.string.alarm_status_receipt_note
    AlarmStatusReason.NOTIFICATIONS -> R.string.notification_permission_needed
    AlarmStatusReason.EXACT -> R.string.exact_alarm_permission_needed
    AlarmStatusReason.CHANNEL -> R.string.alarm_status_channel_help
    AlarmStatusReason.PERMISSION -> R.string.alarm_status_permission_help
    AlarmStatusReason.SCHEDULE -> R.string.alarm_status_schedule_help
    AlarmStatusReason.CANCEL -> R.string.alarm_status_cancel_help
    AlarmStatusReason.STATE -> R.string.alarm_status_state_help
    AlarmStatusReason.SWITCHING -> R.string.alarm_status_switching_help
}

@Composable
fun AlarmStatusDetails(status: AlarmStatusDisplay) {
    val context = LocalContext.current
    // Keyed on status.kind, so a change of kind collapses the details again; changes to other
    // fields keep the user's choice.
    var showDetails by remember(status.kind) { mutableStateOf(false) }
    // When true, the parts are always shown and the toggle button is hidden.
    val expand = AlarmStatusPresentation.expandByDefault(status)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        // needsAttention only changes the headline colour to the theme's error colour.
        val headlineColor = if (status.needsAttention) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
        Text(
            stringResource(alarmStatusText(status.kind)),
            style = MaterialTheme.typography.titleSmall,
            color = headlineColor,
        )
        if (expand || showDetails) {
            // Part type "day_before" and "snooze" get their own labels; any other type string,
            // including an unknown one, is labelled with the thirty string.
            status.parts.forEach { part ->
                Text(
                    stringResource(
                        R.string.alarm_status_part,
                        stringResource(when (part.type) {
                            "day_before" -> R.string.alarm_status_day
                            "snooze" -> R.string.alarm_status_snooze
                            else -> R.string.alarm_status_thirty
                        }),
                        stringResource(alarmStatusText(part.kind)),
                    ),
                    style = MaterialTheme.typography.bodySmall,
                )
                // No time line is shown when atMillis is null. The time uses the device zone and
                // the first configured locale; the pattern pads hours and minutes but not month or
                // day, so a single-digit month shows as one digit.
                part.atMillis?.let { millis ->
                    val locale = context.resources.configuration.locales[0]
                    val text = Instant.ofEpochMilli(millis)
                        .atZone(ZoneId.systemDefault())
                        .format(DateTimeFormatter.ofPattern("yyyy/M/d HH:mm", locale))
                    Text(stringResource(R.string.alarm_status_time, text), style = MaterialTheme.typography.bodySmall)
                }
                // A part with reason NONE adds no line, so nothing repeats the receipt note once
                // per part.
                if (part.reason != AlarmStatusReason.NONE) {
                    Text(stringResource(alarmStatusReasonText(part.reason)), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // The overall reason is shown even when the details are collapsed.
        if (status.reason != AlarmStatusReason.NONE) {
            Text(stringResource(alarmStatusReasonText(status.reason)), style = MaterialTheme.typography.bodySmall)
        }
        if (status.kind == AlarmStatusKind.CHECKING) {
            Text(stringResource(R.string.alarm_status_checking_help), style = MaterialTheme.typography.bodySmall)
        }
        // DUE and PAST share one help text.
        if (status.kind == AlarmStatusKind.DUE || status.kind == AlarmStatusKind.PAST) {
            Text(stringResource(R.string.alarm_status_past_help), style = MaterialTheme.typography.bodySmall)
        }
        if (status.kind == AlarmStatusKind.PENDING) {
            Text(stringResource(R.string.alarm_status_pending_help), style = MaterialTheme.typography.bodySmall)
        }
        // The toggle exists only when details are not expanded by default; its label flips between
        // details and hide.
        if (!expand) {
            TextButton(onClick = { showDetails = !showDetails }) {
                Text(stringResource(if (showDetails) R.string.ui_status_hide else R.string.ui_status_details))
            }
        }
        // The receipt note closes the expanded view and is hidden while collapsed.
        if (expand || showDetails) {
            Text(
                stringResource(R.string.alarm_status_receipt_note),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * The button is disabled while retrying or when canRetry is false, and shows the checking string
 * during a retry. A null messageRes shows no message line.
 */
@Composable
fun AlarmStatusRetry(retrying: Boolean, canRetry: Boolean, messageRes: Int?, onRetry: () -> Unit) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(stringResource(R.string.alarm_status_retry_help), style = MaterialTheme.typography.bodySmall)
        TextButton(onClick = onRetry, enabled = canRetry && !retrying) {
            Text(stringResource(if (retrying) R.string.alarm_status_checking else R.string.alarm_status_retry))
        }
        messageRes?.let { Text(stringResource(it), style = MaterialTheme.typography.bodySmall) }
    }
}
