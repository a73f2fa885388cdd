package com.example.yobirin

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

private suspend fun runManualRetry(
    controller: CalendarManualCheck,
    job: ManualPendingApplication,
    applicationResultDelegate: MutableState<ManualApplicationResult?>,
    pendingDelegate: MutableState<List<ManualPendingApplication>>,
    errorDelegate: MutableState<Boolean>,
    busyDelegate: MutableState<Boolean>,
) {
    try {
        val result = controller.retry(job.registrationId, job.updateId)
        setApplicationResult(applicationResultDelegate, result)
        // Runs only after a successful retry; if retry throws, the old pending list stays.
        val pending = controller.pendingApplications()
        setPendingApplications(pendingDelegate, pending)
    } catch (exception: CancellationException) {
        // Cancellation must propagate, not set the error flag.
        throw exception
    } catch (exception: Exception) {
        setError(errorDelegate, true)
    } finally {
        // Busy is cleared on every exit path.
        setBusy(busyDelegate, false)
    }
}
