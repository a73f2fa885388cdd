/*
 * Decides whether a calendar item's candidate evidence has stayed unchanged long enough to count
 * as stable. record parses the previous key with frame, checks it still matches the current
 * context, and writes a new key that keeps the original start only while the chain is unbroken.
 */
package com.example.yobirin

internal object AutoStableObservationPolicy {
    /**
     * Stable once at least 30 s of elapsed time separate first and latest sighting.
     */
    const val WAIT_MILLIS = 30_000L
    /**
     * Both the wall-clock and elapsed gaps since the last sighting must be at most 5 min, or the
     * window restarts.
     */
    const val MAX_GAP_MILLIS = 300_000L
    const val MAX_AGE_MILLIS = 60_000L

    data class Frame(val fingerprint: String, val boot: String, val first: Long, val last: Long)

    // Parses "j3v1:<fingerprint>:<boot>:<first>:<last>"; anything malformed yields null.
    fun frame(value: String?): Frame? = try {
        val parts = value?.split(':') ?: emptyList()
        /**
         * Non-numeric times throw and are caught; first must be non-negative and not after last.
         */
        if (parts.size != 5 || parts[0] != "j3v1" || !Regex("[0-9a-f]{64}").matches(parts[1]) || !Regex("[a-zA-Z0-9_-]{1,100}").matches(parts[2])) null else Frame(parts[1], parts[2], parts[3].toLong(), parts[4].toLong()).takeIf { it.first >= 0 && it.last >= it.first }
    } catch (_: Exception) { null }

    fun record(c: AutoEligibilityContext, item: ManualCalendarItem, proof: CalendarIdentityObservation?, previous: CalendarStableObservation?, time: AutoObservationTime): CalendarStableObservation {
        // Deferred items, a missing after, or missing proof give no candidate, so the key is null
        // and stable is false.
        val candidate = if (item.kind != NameTimeChangeKind.DEFERRED && item.after != null && proof != null) AutoEvidenceFingerprint.context(c, item.after, proof) else null
        val priorFrame = frame(previous?.candidateFingerprint)
        // Elapsed readings are compared only within the same boot, and neither clock may run
        // backwards.
        val compatible = previous != null && candidate != null && priorFrame != null && priorFrame.fingerprint == candidate && priorFrame.boot == time.boot && previous.consentGeneration == c.readConsent!!.generation && previous.followGeneration == c.follow!!.generation && previous.registrationFingerprint == CalendarUpdateFingerprint.registration(c.event) && previous.scopeEpoch == c.scope?.epoch && time.wallMillis >= previous.lastSeenMillis && time.wallMillis - previous.lastSeenMillis <= MAX_GAP_MILLIS && time.elapsedMillis >= priorFrame.last && time.elapsedMillis - priorFrame.last <= MAX_GAP_MILLIS
        val first = if (compatible) priorFrame.first else time.elapsedMillis
        // Example: first 1_000, prior last 20_000, now 31_000 gives 30_000, so stable; a reading
        // equal to last is compatible but never stable.
        val stable = compatible && time.elapsedMillis > priorFrame.last && time.elapsedMillis - first >= WAIT_MILLIS
        val key = candidate?.let { "j3v1:$it:${time.boot}:$first:${time.elapsedMillis}" }
        // Requires readConsent and follow to be non-null.
        return CalendarStableObservation(c.event.registrationId, c.readConsent!!.generation, c.follow!!.generation, CalendarUpdateFingerprint.registration(c.event), c.scope?.epoch, key, if (compatible) previous.firstSeenMillis else time.wallMillis, time.wallMillis, item.kind.name, item.reason, stable)
    }
}
