/*
 * Runs the manual calendar check from a button tap. A reusable no-argument callback object
 * captures the context, the permission launcher, a coroutine scope, the UI state holders, the
 * controller and the dao, and hands them all to handleCheckAction on every invocation. That
 * function either asks for READ_CALENDAR through the launcher, or resets the busy, error and
 * report states and starts runManualCheck in the scope. Setters are passed in so the check's
 * results flow back into those states.
 */
package com.example.yobirin

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * No-argument action callback for a launcher that takes a String and yields a Boolean.
 */
private class CheckActionHandler(
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<String, Boolean>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<Boolean>,
    private val report: MutableState<ManualCalendarReport?>,
    private val pending: MutableState<List<ManualPendingApplication>>,
    private val controller: CalendarManualCheck,
    private val dao: RegisteredEventDao,
) : () -> Unit {
    /**
     * Every invocation forwards the same captured context, launcher, state holders, controller and
     * dao to handleCheckAction.
     */
    override fun invoke() {
        handleCheckAction(
            context,
            launcher,
            scope,
            busy,
            error,
            report,
            pending,
            controller,
            dao,
        )
    }
}

/**
 * The check button's action: asks for calendar access first, otherwise starts the check.
 */
private fun handleCheckAction(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<Boolean>,
    report: MutableState<ManualCalendarReport?>,
    pending: MutableState<List<ManualPendingApplication>>,
    controller: CalendarManualCheck,
    dao: RegisteredEventDao,
) {
    // The grant is checked on every tap, so a grant or revocation made in system settings takes
    // effect at the next tap.
    if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
        // Only the request is sent here, and busy, error and report keep their previous values.
        launcher.launch(Manifest.permission.READ_CALENDAR)
    } else {
        // The reset happens before the coroutine starts, so the UI shows busy and drops a stale
        // report or error at once.
        busy.value = true; error.value = false; report.value = null
        // runManualCheck never receives the state holders themselves; it writes results only
        // through these three setter lambdas.
        scope.launch { runManualCheck(controller, dao, { report.value = it }, { error.value = it }, { busy.value = it }) }
    }
}
