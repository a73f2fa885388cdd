/*
 * Pure checks deciding whether an automatic application may proceed: build availability, consent,
 * alarm progress and whether an earlier decision still holds.
 */
package com.example.yobirin

internal object AutoExecutionPolicy {
    fun available(packageName: String, components: Boolean, approved: Boolean = false): Boolean =
        CalendarFollowBuildPolicy.automatic(packageName, components, approved)

    fun consentAllowed(consent: CalendarAutoConsent?, follow: CalendarFollowSettings?): Boolean =
        consent?.id == 2 &&
            consent.enabled &&
            follow?.enabled == true &&
            consent.followGeneration == follow.generation

    /**
     * null means nothing holds the alarm; any unrecognised progress value is reported as
     * INVALID_ALARM_STATE.
     */
    fun hold(event: RegisteredEvent): String? = when (event.alarmProgress) {
        "PENDING" -> null
        "RINGING" -> "RINGING"
        "SNOOZED" -> "SNOOZE_HELD"
        "COMPLETED" -> "STOPPED_HELD"
        else -> "INVALID_ALARM_STATE"
    }

    /**
     * Requires the same boot and at most 60 seconds since the decision: decided at 10_000 ms,
     * 70_000 passes and 70_001 fails. Copying decidedElapsedMillis from expected means every other
     * field must match exactly.
     */
    fun sameBinding(
        expected: AutoApplicationBinding,
        current: AutoApplicationBinding,
        time: AutoObservationTime,
    ): Boolean = expected.boot == time.boot &&
        time.elapsedMillis >= expected.decidedElapsedMillis &&
        time.elapsedMillis - expected.decidedElapsedMillis <= 60_000L &&
        current.copy(decidedElapsedMillis = expected.decidedElapsedMillis) == expected
}
