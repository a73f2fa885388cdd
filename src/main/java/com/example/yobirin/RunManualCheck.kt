package com.example.yobirin

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

private suspend fun runManualCheck(
    controller: CalendarManualCheck,
    dao: RegisteredEventDao,
    reportDelegate: MutableState<ManualCalendarReport?>,
    errorDelegate: MutableState<Boolean>,
    busyDelegate: MutableState<Boolean>,
) {
    try {
        val report = controller.check()
        val settings = dao.followSettings()
        // Only show the report if the settings have not changed since the check started.
        if (settings.generation == report.generation) {
            setReport(reportDelegate, report)
        }
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        setError(errorDelegate, true)
    } finally {
        // Busy is cleared after success, failure or cancellation alike.
        setBusy(busyDelegate, false)
    }
}
