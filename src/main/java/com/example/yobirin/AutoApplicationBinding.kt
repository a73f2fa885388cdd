/*
 * Holds an immutable set of identifiers, generation counters and revisions, plus an elapsed-time
 * value and a boot string, compared by value.
 */
package com.example.yobirin

data class AutoApplicationBinding(
    val registrationId: String,
    val contextFingerprint: String,
    val followGeneration: Long,
    val readConsentGeneration: Long,
    val applicationConsentGeneration: Long,
    val scheduleRevision: Long,
    val contentVersion: Long?,
    val scopeEpoch: Long,
    val decidedElapsedMillis: Long,
    val boot: String,
)
