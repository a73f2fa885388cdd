/*
 * Copies each emitted CalendarFollowSettings into a Compose MutableState, so collecting a settings
 * flow keeps that state current.
 */
package com.example.yobirin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class CalendarFollowSettingsCollector(
    private val settings: MutableState<CalendarFollowSettings>,
) : FlowCollector<CalendarFollowSettings> {
    override suspend fun emit(value: CalendarFollowSettings) {
        settings.value = value
    }
}
