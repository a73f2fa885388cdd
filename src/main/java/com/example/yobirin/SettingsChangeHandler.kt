package com.example.yobirin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Adapts a Boolean toggle callback: each call forwards the new checked value, plus every held
 * state holder, to handleBooleanChange.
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
        handleBooleanChange(settings, scope, busy, error, report, controller, pending, checked)
    }
}
