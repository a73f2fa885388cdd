/*
 * Retries one pending calendar application through the controller and publishes its result;
 * failures only set the error flag, cancellation is rethrown, and busy is always cleared.
 */
package com.example.yobirin

import java.util.concurrent.CancellationException

internal suspend fun retryPendingApplication(
    controller: CalendarManualCheck,
    pendingApplication: ManualPendingApplication,
    setApplicationResult: (ManualApplicationResult) -> Unit,
    setPendingApplications: (List<ManualPendingApplication>) -> Unit,
    setError: (Boolean) -> Unit,
    setBusy: (Boolean) -> Unit,
) {
    try {
        val result = controller.retry(pendingApplication.registrationId, pendingApplication.updateId)
        setApplicationResult(result)
        // Reached only if the retry succeeded; a failed retry leaves the shown pending list
        // untouched.
        val pending = controller.pendingApplications()
        setPendingApplications(pending)
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        setError(true)
    } finally {
        setBusy(false)
    }
}
