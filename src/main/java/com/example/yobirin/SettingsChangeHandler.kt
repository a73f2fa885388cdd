package com.example.yobirin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Adapts a Boolean toggle callback: each call forwards the new checked value, plus every held
 * state holder, to handleFollowEnabledChange.
 */
private class SettingsChangeHandler(
    private val settings: MutableState<CalendarFollowSettings>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<Boolean>,
    private val report: MutableState<ManualCalendarReport?>,
    private val controller: CalendarManualCheck,
    private val pending: MutableState<List<ManualPendingApplication>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        handleFollowEnabledChange(settings, scope, busy, error, report, controller, pending, checked)
    }
}

/**
 * The follow switch's change: ignored while busy; busy is always reset, and cancellation rethrown.
 */
private fun handleFollowEnabledChange(
    settings: MutableState<CalendarFollowSettings>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<Boolean>,
    report: MutableState<ManualCalendarReport?>,
    controller: CalendarManualCheck,
    pending: MutableState<List<ManualPendingApplication>>,
    checked: Boolean,
) {
    if (busy.value) return
    busy.value = true; error.value = false; report.value = null
    scope.launch {
        try { settings.value = controller.setEnabled(checked) } catch (e: CancellationException) { throw e } catch (_: Exception) { error.value = true } finally { busy.value = false }
    }
}
