package com.example.yobirin

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * No-argument action callback for a launcher that takes a String and yields a Boolean.
 */
private class RegisterActionHandler(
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
     * dao to handleRegisterAction.
     */
    override fun invoke() {
        handleRegisterAction(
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
