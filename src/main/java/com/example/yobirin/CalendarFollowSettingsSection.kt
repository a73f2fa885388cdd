/*
 * Renders the calendar-follow settings block: a switch that turns following on or off, a button
 * that runs a manual check of registered events against the calendar, the per-event results of
 * that check, and dialogs for consent and for applying one update. Stored settings arrive from a
 * DAO flow, and the switch's position is derived from them. The check result, pending applications
 * and the error and permission notices are local Compose state. The private helpers receive getter
 * and setter lambdas instead of the state itself. One shared busy flag disables the action
 * buttons, and the toggle and apply helpers return early while it is set.
 */
package com.example.yobirin

import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Emits nothing when the release gate reports the feature unavailable. Otherwise it keeps all
 * screen state in remember slots, which survive recomposition and are lost when the section leaves
 * composition.
 */
@Composable
fun CalendarFollowSettingsSection() {
    val context = LocalContext.current
    if (!CalendarFollowReleaseGate.available(context)) return
    // The check object and the DAO are keyed on context, so they are rebuilt only when the context
    // changes.
    val check = remember(context) { CalendarManualCheck.forSettings(context) }
    val dao = remember(context) { RegisteredEventDatabase.getInstance(context).registeredEventDao() }
    val scope = rememberCoroutineScope()
    // Stays null until the DAO flow emits. While it is null, the switch is disabled and the check
    // button is disabled.
    var settings by remember { mutableStateOf<CalendarFollowSettings?>(null) }
    var report by remember { mutableStateOf<ManualCalendarReport?>(null) }
    // Shared by toggle, check, retry and apply. It is set before each coroutine launches, so the
    // buttons disable on the same frame as the tap.
    var busy by remember { mutableStateOf(false) }
    var showConsent by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf(false) }
    var permissionDenied by remember { mutableStateOf(false) }
    // A non-null item opens the apply confirmation dialog at the bottom of the section.
    var confirming by remember { mutableStateOf<ManualCalendarItem?>(null) }
    var applicationResult by remember { mutableStateOf<ManualApplicationResult?>(null) }
    // Loaded once when the section appears, and reloaded after a successful apply or through the
    // retry callback.
    var pending by remember { mutableStateOf<List<ManualPendingApplication>>(emptyList()) }
    // Cancellation is rethrown so that leaving composition stops the effect quietly. Any other
    // failure only raises the error notice, and the list stays empty.
    LaunchedEffect(check) { try { pending = check.pendingApplications() } catch (e: CancellationException) { throw e } catch (_: Exception) { error = true } }
    // The collect keeps running while the section is composed, and each emission replaces the
    // local settings. A failure in either call raises the error notice.
    LaunchedEffect(dao) { try { dao.followSettings(); dao.observeFollowSettings().collect { settings = it } } catch (e: CancellationException) { throw e } catch (_: Exception) { error = true } }
    // A report from an older settings generation is stale; any pending confirmation is dropped too.
    LaunchedEffect(settings?.generation) { if (report?.generation != settings?.generation) report = null; confirming = null }
    // A grant does not start the check. The user has to tap the check button again.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        permissionDenied = !granted
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(text = stringResource(R.string.calendar_follow_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // The title is reused as the switch's content description, so accessibility services
            // announce what the switch controls.
            val titleDescription = stringResource(R.string.calendar_follow_title)
            // Turning the switch on only opens the consent dialog, while turning it off calls
            // toggle(false) at once. Because the checked state reads the stored settings, the
            // switch moves only after setEnabled returns new settings.
            Switch(
                checked = settings?.enabled == true,
                onCheckedChange = { desired -> if (desired) showConsent = true else toggle(scope, { busy }, { busy = it }, { error = it }, { report = null }, check, { settings = it }, false) },
                enabled = settings != null && !busy,
                modifier = Modifier.semantics { contentDescription = titleDescription }
            )
        }
        Column(
            modifier = Modifier.padding(start = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = stringResource(R.string.calendar_follow_scope_summary), style = MaterialTheme.typography.bodySmall)
            CalendarAutomaticConsentSettings(follow = settings)
            // A missing READ_CALENDAR permission shows the permission notice immediately and
            // launches the system request. The permission callback clears the notice only if the
            // user grants access.
            TextButton(onClick = {
                if (context.checkSelfPermission(android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = true; permission.launch(android.Manifest.permission.READ_CALENDAR)
                } else {
                    // Clears the previous report, error and permission notice before launching.
                    // runManualCheck receives setters for the report, the error and busy.
                    busy = true; error = false; permissionDenied = false; report = null; scope.launch { runManualCheck(check, dao, { report = it }, { error = it }, { busy = it }) }
                }
            }, enabled = settings?.enabled == true && !busy) { Text(text = stringResource(R.string.calendar_follow_check)) }
            if (busy) CircularProgressIndicator()
            if (permissionDenied) Text(text = stringResource(R.string.calendar_follow_permission))
            if (error) Text(text = stringResource(R.string.calendar_follow_error))
            // A DEFERRED status shows the conflict message.
            applicationResult?.let { result ->
                Text(text = stringResource(when (result.status) {
                    ManualApplicationStatus.COMPLETE -> R.string.calendar_manual_complete
                    ManualApplicationStatus.DEFERRED -> R.string.calendar_manual_conflict
                    ManualApplicationStatus.OS_PENDING -> R.string.calendar_manual_os_pending
                }))
            }
            // Pending entries are listed only when the check allows applications. Retrying an
            // entry clears the last result and report before it hands setters to
            // retryPendingApplication.
            if (check.applicationEnabled) pending.forEach { entry ->
                Text(text = entry.title ?: stringResource(R.string.untitled_event))
                Text(text = stringResource(R.string.calendar_manual_os_pending), style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = { busy = true; error = false; report = null; applicationResult = null; scope.launch { retryPendingApplication(check, entry, { applicationResult = it }, { pending = it }, { error = it }, { busy = it }) } }, enabled = !busy) {
                    Text(text = stringResource(R.string.calendar_manual_retry))
                }
            }
            if (report != null) {
                when (report?.status) {
                    ManualCheckStatus.READY -> {
                        // The report is read with !! because a delegated state property cannot be
                        // smart-cast. For example, items with kinds UPDATED, UPDATED and DEFERRED
                        // give the counts 2, 0 and 1.
                        val updated = report!!.items.count { it.kind == NameTimeChangeKind.UPDATED }; val unchanged = report!!.items.count { it.kind == NameTimeChangeKind.UNCHANGED }; val deferred = report!!.items.count { it.kind == NameTimeChangeKind.DEFERRED }
                        Text(text = stringResource(R.string.calendar_follow_summary, updated, unchanged, deferred))
                        report!!.items.forEach { item ->
                            HorizontalDivider()
                            // The ifBlank lambda is not a composable context, so the fallback
                            // title is read through context.getString instead of stringResource.
                            Text(text = item.before.title.ifBlank { context.getString(R.string.untitled_event) })
                            Text(text = stringResource(when (item.kind) { NameTimeChangeKind.UPDATED -> R.string.calendar_follow_candidate; NameTimeChangeKind.UNCHANGED -> R.string.calendar_follow_unchanged; NameTimeChangeKind.DEFERRED -> R.string.calendar_follow_deferred }))
                            if (item.kind == NameTimeChangeKind.DEFERRED) {
                                // Only deferred items show a reason, and the reason is mapped to a
                                // message by holdText.
                                Text(text = stringResource(holdText(item.reason)), style = MaterialTheme.typography.bodySmall)
                            }
                            if (item.kind == NameTimeChangeKind.UPDATED) {
                                // An UPDATED item must carry its new values. If they are missing,
                                // checkNotNull throws IllegalStateException.
                                val after = checkNotNull(item.after)
                                Text(text = "${stringResource(R.string.calendar_follow_before)} ${item.before.stringText()}", style = MaterialTheme.typography.bodySmall)
                                Text(text = "${stringResource(R.string.calendar_follow_after)} ${after.stringText()}", style = MaterialTheme.typography.bodySmall)
                                // The button appears only when applying is enabled and the item
                                // has an approval. A tap only stores the item in confirming, which
                                // opens the dialog, and nothing is applied yet.
                                if (check.applicationEnabled && item.approval != null) TextButton(onClick = { confirming = item }, enabled = !busy && settings?.enabled == true) {
                                    Text(text = stringResource(R.string.calendar_manual_apply))
                                }
                            }
                        }
                    }
                    else -> Text(text = stringResource(R.string.calendar_follow_check_invalid))
                }
            }
        }
    }
    // Confirming consent calls toggle(true). Dismissing or cancelling leaves the stored settings
    // as they are, so the switch stays off.
    if (showConsent) AlertDialog(onDismissRequest = { showConsent = false }, title = { Text(stringResource(R.string.calendar_follow_title)) }, text = { Text(stringResource(R.string.calendar_follow_scope_consent)) }, confirmButton = { TextButton(onClick = { showConsent = false; toggle(scope, { busy }, { busy = it }, { error = it }, { report = null }, check, { settings = it }, true) }) { Text(stringResource(R.string.calendar_follow_enable)) } }, dismissButton = { TextButton(onClick = { showConsent = false }) { Text(stringResource(R.string.action_cancel)) } })
    // The dialog shows the before and after values. applyApproval clears confirming, which closes
    // the dialog before the apply runs.
    confirming?.let { item -> AlertDialog(onDismissRequest = { confirming = null }, title = { Text(stringResource(R.string.calendar_follow_apply)) }, text = { Text(stringResource(R.string.calendar_manual_confirmation, item.before.stringText(), checkNotNull(item.after).stringText())) }, confirmButton = { TextButton(onClick = { applyApproval(check, scope, { busy }, { busy = it }, { error = it }, { report = null }, { applicationResult = it }, { confirming = it }, { pending = it }, item) }, enabled = !busy) { Text(stringResource(R.string.calendar_manual_apply)) } }, dismissButton = { TextButton(onClick = { confirming = null }) { Text(stringResource(R.string.action_cancel)) } }) }
}
/**
 * The busy getter is read at click time, so a second tap during a running change is ignored. If
 * setEnabled fails, only the error flag is raised and the settings state keeps its last value. The
 * finally block clears busy even on cancellation.
 */
private fun toggle(scope: CoroutineScope, busy: () -> Boolean, setBusy: (Boolean) -> Unit, setError: (Boolean) -> Unit, clear: () -> Unit, check: CalendarManualCheck, setSettings: (CalendarFollowSettings) -> Unit, enabled: Boolean) { if (busy()) return; setBusy(true); setError(false); clear(); scope.launch { try { setSettings(check.setEnabled(enabled)) } catch (e: CancellationException) { throw e } catch (e: Exception) { setError(true) } finally { setBusy(false) } } }
/**
 * Does nothing when the item has no approval, when another action is running, or when applying is
 * disabled. Otherwise it clears the last result and the dialog before it launches.
 */
private fun applyApproval(check: CalendarManualCheck, scope: CoroutineScope, busy: () -> Boolean, setBusy: (Boolean) -> Unit, setError: (Boolean) -> Unit, clear: () -> Unit, setResult: (ManualApplicationResult?) -> Unit, setConfirming: (ManualCalendarItem?) -> Unit, setPending: (List<ManualPendingApplication>) -> Unit, item: ManualCalendarItem) {
    val approval = item.approval ?: return; if (busy() || !check.applicationEnabled) return; setBusy(true); setError(false); clear(); setResult(null); setConfirming(null)
    // The pending list is reloaded only after apply returns. If apply throws, the result stays
    // null and the error notice is shown.
    scope.launch { try { setResult(check.apply(approval)); setPending(check.pendingApplications()) } catch (e: CancellationException) { throw e } catch (e: Exception) { setError(true) } finally { setBusy(false) } }
}
/**
 * Several reason codes share one message, for example "EMPTY" and "READ_FAILED" both map to the
 * unavailable text. A null or unlisted reason falls through to the identity-hold message.
 */
private fun holdText(reason: String?): Int = when (reason) { "PERMISSION_DENIED" -> R.string.calendar_follow_permission; "ALL_DAY_UNSUPPORTED" -> R.string.calendar_follow_unsupported; "BASELINE_MISSING", "BASELINE_INVALID", "REQUIRED_ID_MISSING" -> R.string.calendar_follow_no_baseline; "SOURCE_UNKNOWN", "READ_FAILED", "NULL_CURSOR", "EMPTY" -> R.string.calendar_follow_unavailable; "RINGING", "PAST_TIME" -> R.string.calendar_follow_state_hold; "NOT_GOOGLE", "RECURRING" -> R.string.calendar_follow_unsupported; "UNFINISHED_UPDATE" -> R.string.calendar_follow_state_hold; else -> R.string.calendar_follow_identity_hold }
/**
 * Produces the title on one line and the time range on the next, with both ends formatted in the
 * device's default zone. For example, 0 milliseconds with a UTC default zone renders as 1970/01/01
 * 00:00 followed by the zone's short name.
 */
private fun CalendarValues.stringText(): String {
    val formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm z")
    fun at(milliseconds: Long) = Instant.ofEpochMilli(milliseconds)
        .atZone(ZoneId.systemDefault())
        .format(formatter)
    return "$title\n${at(beginMillis)} – ${at(endMillis)}"
}
