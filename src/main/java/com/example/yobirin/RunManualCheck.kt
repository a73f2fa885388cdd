package com.example.yobirin

import java.util.concurrent.CancellationException

internal suspend fun runManualCheck(
    controller: CalendarManualCheck,
    dao: RegisteredEventDao,
    setReport: (ManualCalendarReport) -> Unit,
    setError: (Boolean) -> Unit,
    setBusy: (Boolean) -> Unit,
) {
    try {
        val report = controller.check()
        val settings = dao.followSettings()
        // Only show the report if the settings have not changed since the check started.
        if (settings.generation == report.generation) {
            setReport(report)
        }
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        setError(true)
    } finally {
        // Busy is cleared after success, failure or cancellation alike.
        setBusy(false)
    }
}
