/*
 * Shows two calendar automation switches, one for reading and one for applying changes, and keeps
 * them in step with consent rows observed from the database. Turning a switch on goes through
 * requestToggle, then either a permission request or a confirmation dialog, and then change;
 * turning it off calls change directly. change writes through CalendarAutoStore on the IO
 * dispatcher and then reconciles the trigger job. A consent shows as on only while follow is
 * enabled and its followGeneration matches follow.generation. The changing flag blocks overlapping
 * writes, and failed and permissionDenied choose which help text is shown.
 */
package com.example.yobirin

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun CalendarAutomaticConsentSettings(follow: CalendarFollowSettings?) {
    val context = LocalContext.current
    val database = remember(context) { RegisteredEventDatabase.getInstance(context) }
    val store = remember(database, context) { CalendarAutoStore(database, context.packageName) }
    val coroutineScope = rememberCoroutineScope()
    val consents = remember { mutableStateOf<List<CalendarAutoConsent>>(emptyList()) }
    val changing = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    val permissionDenied = remember { mutableStateOf(false) }
    val pendingConfirmation = remember { mutableStateOf<Int?>(null) }
    // Both gates are evaluated on every recomposition rather than remembered, so the guards below
    // always see their current values.
    val apiAvailable = CalendarAutoRuntimeGate.available(context)
    val applyAvailable = CalendarAutoRuntimeGate.execution(context)
    // Consent id 0 covers reading the calendar, id 2 covers applying changes.
    val readConsent = consents.value.firstOrNull { currentConsent -> currentConsent.id == 0 }
    val applyConsent = consents.value.firstOrNull { currentConsent -> currentConsent.id == 2 }
    // Example: if follow.generation is 5 and a stored consent is enabled with followGeneration 4,
    // this returns false, so the switch shows off until the consent is written again; a null
    // follow or a null consent also gives false.
    val consentValid = fun(consent: CalendarAutoConsent?): Boolean {
        return follow?.enabled == true &&
                consent?.enabled == true &&
                consent.followGeneration == follow.generation
    }
    val change = fun(
        consentId: Int,
        enabled: Boolean,
    ) {
        // && binds tighter than ||, so a disable passes whenever no change is running, while an
        // enable also needs apiAvailable, and for consent 2 also applyAvailable.
        if (
            !changing.value &&
            (!enabled || apiAvailable && (consentId != 2 || applyAvailable))
        ) {
            changing.value = true
            failed.value = false
            // Clearing the pending id closes the dialog, so its confirm button cannot start a
            // second write.
            pendingConfirmation.value = null
            coroutineScope.launch {
                try {
                    withContext(Dispatchers.IO) {
                        // The permission is checked again at write time, and the SecurityException
                        // thrown here is caught below, where it sets permissionDenied instead of
                        // failed.
                        if (
                            enabled &&
                            context.checkSelfPermission(Manifest.permission.READ_CALENDAR) !=
                            PackageManager.PERMISSION_GRANTED
                        ) {
                            throw SecurityException()
                        }
                        // Any id other than 0 is treated as the execution consent.
                        when (consentId) {
                            0 -> store.setConsent(enabled)

                            else -> store.setExecutionConsent(enabled)
                        }
                        // Runs after every store write, whether the consent was turned on or off.
                        CalendarUriTriggerJob.reconcile(context)
                    }
                    if (enabled) {
                        // Runs after withContext has returned, and only for enables.
                        AutoFollowRuntime.request(context)
                    }
                } catch (exception: CancellationException) {
                    throw exception
                } catch (exception: SecurityException) {
                    permissionDenied.value = true
                } catch (exception: Exception) {
                    failed.value = true
                } finally {
                    // Runs even on cancellation, so the switches cannot stay disabled.
                    changing.value = false
                }
            }
        }
    }
    // Collects for as long as this composition lives; a non-cancellation error sets failed and
    // ends collection, so later rows are not shown.
    LaunchedEffect(database) {
        try {
            database.calendarAutoDao()
                .observeConsents()
                .collect { rows ->
                    consents.value = rows
                }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            failed.value = true
        }
    }
    // A new follow generation invalidates consents, so an open confirmation for the old generation
    // is dropped.
    LaunchedEffect(follow?.generation) {
        pendingConfirmation.value = null
    }
    // The result only updates permissionDenied; a grant does not resume the toggle, so the user
    // has to switch it on again.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        permissionDenied.value = !granted
    }
    val requestToggle = fun(
        consentId: Int,
        enabled: Boolean,
    ) {
        // Disables skip both the permission check and the dialog; enables without READ_CALENDAR
        // start a permission request, and otherwise open the confirmation dialog for that id.
        when {
            !enabled -> change(consentId, false)
            context.checkSelfPermission(Manifest.permission.READ_CALENDAR) !=
            PackageManager.PERMISSION_GRANTED -> {
                permissionDenied.value = true
                permissionLauncher.launch(Manifest.permission.READ_CALENDAR)
            }
            else -> pendingConfirmation.value = consentId
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (!apiAvailable || !applyAvailable) {
            Text(
                text = stringResource(R.string.calendar_auto_pending_approval),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.calendar_auto_read_title),
                modifier = Modifier.weight(1f),
            )
            // The read switch stays usable for turning a valid consent off, or for granting one
            // when follow is enabled and the API is available.
            Switch(
                checked = consentValid(readConsent),
                onCheckedChange = { enabled ->
                    requestToggle(0, enabled)
                },
                enabled = !changing.value && (consentValid(readConsent) || follow?.enabled == true && apiAvailable),
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.calendar_auto_apply_title),
                modifier = Modifier.weight(1f),
            )
            // The apply switch can be turned on only once the read consent is valid and
            // applyAvailable holds, so apply cannot be granted before read.
            Switch(
                checked = consentValid(applyConsent),
                onCheckedChange = { enabled ->
                    requestToggle(2, enabled)
                },
                enabled = !changing.value && (consentValid(applyConsent) || consentValid(readConsent) && applyAvailable),
            )
        }
        Text(
            text = stringResource(R.string.calendar_auto_timing_help),
            style = MaterialTheme.typography.bodySmall,
        )
        if (permissionDenied.value) {
            Text(
                text = stringResource(R.string.calendar_auto_permission_help),
            )
        }
        if (failed.value) {
            Text(text = stringResource(R.string.calendar_follow_error))
        }
        if (changing.value) {
            CircularProgressIndicator()
        }
    }
    // The dialog stays open while a consent id is pending; its confirm button also stays disabled
    // for consent 2 until the read consent is valid.
    pendingConfirmation.value?.let { consentId ->
        AlertDialog(
            onDismissRequest = {
                pendingConfirmation.value = null
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        change(consentId, true)
                    },
                    enabled = !changing.value &&
                            follow?.enabled == true &&
                            (
                                    consentId == 0 ||
                                            consentValid(readConsent)
                                    ),
                ) {
                    Text(text = stringResource(R.string.calendar_auto_allow))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        pendingConfirmation.value = null
                    },
                ) {
                    Text(text = stringResource(R.string.action_cancel))
                }
            },
            title = {
                Text(
                    text = stringResource(
                        when (consentId) {
                            // Title and body text are picked by consent id, with every id other
                            // than 0 using the apply strings.
                            0 -> R.string.calendar_auto_read_title
                            else -> R.string.calendar_auto_apply_title
                        },
                    ),
                )
            },
            text = {
                Text(
                    text = stringResource(
                        when (consentId) {
                            0 -> R.string.calendar_auto_read_consent

                            else -> R.string.calendar_auto_apply_consent
                        },
                    ),
                )
            },
        )
    }
}
