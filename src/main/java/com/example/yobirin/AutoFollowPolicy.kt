/*
 * Gates automatic calendar following and decides when a repeated candidate observation has
 * settled; the period and flex constants also configure the periodic read work.
 */
package com.example.yobirin

internal object AutoFollowPolicy {
    const val PERIOD_MINUTES = 30L
    const val FLEX_MINUTES = 10L
    const val STABLE_MILLIS = 30_000L

    /**
     * Settings and consent must both be enabled and agree on the follow generation, so changing
     * that generation disallows following until the consent's followGeneration matches again.
     */
    fun allowed(
        packageName: String,
        follow: CalendarFollowSettings?,
        consent: CalendarAutoConsent?,
        permission: Boolean,
    ): Boolean = CalendarFollowBuildPolicy.supported(packageName) &&
        permission &&
        follow?.enabled == true &&
        consent?.enabled == true &&
        consent.followGeneration == follow.generation

    /**
     * stable and sameWindow share every match condition, including rejecting a clock earlier than
     * lastSeenMillis; stable also needs 30 seconds since firstSeenMillis, so with firstSeenMillis
     * 1_000, now 31_000 is stable while 30_999 is only the same window.
     */
    fun stable(
        previous: CalendarStableObservation?,
        fingerprint: String?,
        registration: String,
        consent: Long,
        follow: Long,
        scope: Long?,
        now: Long,
    ): Boolean = fingerprint != null &&
        previous != null &&
        previous.candidateFingerprint == fingerprint &&
        previous.registrationFingerprint == registration &&
        previous.consentGeneration == consent &&
        previous.followGeneration == follow &&
        previous.scopeEpoch == scope &&
        now >= previous.lastSeenMillis &&
        now - previous.firstSeenMillis >= STABLE_MILLIS

    fun sameWindow(
        previous: CalendarStableObservation?,
        fingerprint: String?,
        registration: String,
        consent: Long,
        follow: Long,
        scope: Long?,
        now: Long,
    ): Boolean = fingerprint != null &&
        previous != null &&
        previous.candidateFingerprint == fingerprint &&
        previous.registrationFingerprint == registration &&
        previous.consentGeneration == consent &&
        previous.followGeneration == follow &&
        previous.scopeEpoch == scope &&
        now >= previous.lastSeenMillis
}
