/*
 * Records when a registration's candidate was first and last seen under given generations and
 * fingerprints, with status, reason and stability.
 */
package com.example.yobirin

data class CalendarStableObservation(
    val registrationId: String,
    val consentGeneration: Long,
    val followGeneration: Long,
    val registrationFingerprint: String,
    val scopeEpoch: Long?,
    val candidateFingerprint: String?,
    val firstSeenMillis: Long,
    val lastSeenMillis: Long,
    val status: String,
    val reason: String?,
    val stable: Boolean
)
