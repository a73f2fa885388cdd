/*
 * Runs one resumable, batched pass of automatic calendar observation over registered events,
 * driven by a single stored scan request. scan claims that request in one transaction and loads
 * event contexts past the request's cursor in another. It reads each event outside any
 * transaction, then records the result in a per-event transaction that rechecks settings, consent,
 * request and context against the claim. A final transaction either moves the cursor forward or
 * closes the request. If permission is lost or any state differs, the call ends with RETRY or
 * INVALIDATED and the stored cursor stays where it was.
 */
package com.example.yobirin

import androidx.room.withTransaction
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * The read lambda performs the calendar read for one event. The default clock takes a single now()
 * value and uses it for both of its time fields.
 */
class CalendarAutoScanner(
    internal val db: RegisteredEventDatabase,
    internal val packageName: String,
    private val read: (RegisteredEvent) -> CalendarIdentityObservation,
    internal val permission: () -> Boolean,
    internal val now: () -> Long = { System.currentTimeMillis() },
    internal val snoozeEnabled: () -> Boolean = { true },
    internal val clock: () -> AutoObservationTime =
        { val value = now(); AutoObservationTime(value, value, "synthetic") },
    private val diagnostics: CalendarAutoDiagnostics = CalendarAutoDiagnostics.NONE
) {
    // Construction throws IllegalArgumentException for a package that CalendarFollowBuildPolicy
    // does not support.
    init { require(CalendarFollowBuildPolicy.supported(packageName)) }

    // Returns IDLE when there is nothing to claim and MORE when ids or a newer request remain.
    // Returns RETRY when a step must be repeated, INVALIDATED when permission or stored state
    // changed under the scan, and COMPLETE otherwise.
    suspend fun scan(batchSize: Int = 50): AutoScanResult {
        require(batchSize in 1..50)
        if (!permission()) {
            CalendarAutoStore(db, packageName).invalidate()
            return AutoScanResult.IDLE
        }
        val dao = db.calendarAutoDao(); val events = db.registeredEventDao()
        val opened = db.withTransaction {
            val settings = events.readFollowSettings(); val consent = dao.consent()
            val request = dao.request()
            // The claim is refused if policy disallows it, there is no request, either generation
            // is stale, or requested is not above processed. The last case means nothing new was
            // asked for.
            if (
                !AutoFollowPolicy.allowed(packageName, settings, consent, permission()) ||
                request == null || request.consentGeneration != consent!!.generation ||
                request.followGeneration != settings!!.generation ||
                request.requested <= request.processed
            ) return@withTransaction null
            // An active value of 0 means no pass is in progress. For example, requested 7,
            // processed 5 and active 0 yields active 7 with an empty cursor. A nonzero active
            // resumes at its saved cursor.
            val resume = if (request.active == 0L)
                request.copy(active = request.requested, cursor = "", reason = null) else request
            dao.putRequest(resume.copy(lastAttemptMillis = now()))
            Triple(checkNotNull(settings), checkNotNull(consent), resume)
        } ?: return AutoScanResult.IDLE
        val claimed = opened.third
        diagnostics.trace(AutoTraceEvent(AutoTraceStage.SCAN_CLAIM, claimed))
        val batch = db.withTransaction {
            // Ids are compared as strings, and the empty cursor sorts before every id. One event
            // beyond batchSize is read only to detect that more remain. Each id stays beside its
            // context, so a row that loads as null still counts and can end the batch.
            events.getAll().filter { it.registrationId > claimed.cursor }
                .sortedBy { it.registrationId }.take(batchSize + 1).map {
                    it.registrationId to CalendarAutoScopeInitialization.load(db, it.registrationId, packageName, permission(), snoozeEnabled())
                }
        }
        // The flag is carried over from earlier batches of the same pass, so a failed read
        // anywhere in the range keeps processed from advancing.
        var transientRead = claimed.reason == "TRANSIENT_READ"
        // Contexts that load as null are skipped here, but their ids still count toward the cursor
        // chosen in the final transaction.
        for (context in batch.take(batchSize).mapNotNull { it.second }) {
            coroutineContext.ensureActive()
            if (!permission()) { CalendarAutoStore(db, packageName).invalidate(); return AutoScanResult.INVALIDATED }
            // The calendar read happens outside any transaction, so everything it relied on is
            // verified again before saving.
            val (snapshot, observation) = AutoCandidateRead.read(context, read, now())
            if (
                snapshot.reason == "READ_FAILED" || snapshot.reason == "NULL_CURSOR" ||
                snapshot.reason == "READS_CHANGED"
            ) transientRead = true
            var diagnostic: AutoTraceEvent? = null
            val saved = db.withTransaction {
                if (!permission()) return@withTransaction false
                val current = events.readFollowSettings()
                if (current != opened.first) return@withTransaction false
                val consent = dao.consent()
                if (consent != opened.second) return@withTransaction false
                val currentRequest = dao.request() ?: return@withTransaction false
                // A changed active or cursor means another scan advanced the request since this
                // claim, so this batch must not write.
                if (
                    currentRequest.active != claimed.active ||
                    currentRequest.consentGeneration != opened.second.generation ||
                    currentRequest.followGeneration != opened.first.generation ||
                    currentRequest.cursor != claimed.cursor
                ) return@withTransaction false
                val canonical = AutoEligibilityContext.load(
                    db, context.event.registrationId, context.packageName, permission(), snoozeEnabled()
                )
                // The context is reloaded inside the transaction and must equal the one that was
                // read. Otherwise the observation would describe stale event state.
                if (canonical != context) return@withTransaction false
                val time = clock()
                val previous = dao.observation(context.event.registrationId)
                val stable = AutoStableObservationPolicy.record(context, snapshot, observation, previous, time)
                val decision = AutoApplicationPolicy.evaluate(context, snapshot, observation, stable, time)
                // Only UPDATED snapshots store the decision's reason with the observation.
                dao.putObservation(
                    if (snapshot.kind == NameTimeChangeKind.UPDATED)
                        stable.copy(reason = decision.reason.name) else stable
                )
                diagnostic = AutoTraceEvent(
                    AutoTraceStage.OBSERVATION, claimed, context.event.registrationId, null, null,
                    context.event.scheduleRevision, context.head?.contentVersion, decision.reason.name,
                    stable.stable, stable.firstSeenMillis, stable.lastSeenMillis
                )
                true
            }
            // The trace is emitted only after the transaction committed, never for a rolled-back
            // write.
            if (saved) diagnostic?.let { diagnostics.trace(it) }
            if (!saved) {
                if (!permission()) CalendarAutoStore(db, packageName).invalidate()
                return AutoScanResult.RETRY
            }
        }
        return db.withTransaction {
            val current = dao.request() ?: return@withTransaction AutoScanResult.INVALIDATED
            val currentFollow = events.readFollowSettings()
            if (currentFollow != opened.first) return@withTransaction AutoScanResult.INVALIDATED
            val currentConsent = dao.consent()
            if (
                currentConsent != opened.second || !permission() ||
                current.active != claimed.active || current.cursor != claimed.cursor
            ) return@withTransaction AutoScanResult.INVALIDATED
            // Having batchSize + 1 rows means more remain. With batchSize 50 and 51 rows, the
            // cursor becomes the 50th id, and the 51st is read first on the next call.
            if (batch.size > batchSize) {
                dao.putRequest(
                    current.copy(
                        cursor = batch[batchSize - 1].first,
                        reason = if (transientRead) "TRANSIENT_READ" else null
                    )
                )
                AutoScanResult.MORE
            } else {
                // A transient read leaves the processed mark where it was so the range is scanned again
                dao.putRequest(
                    current.copy(
                        active = 0L,
                        cursor = "",
                        processed = if (transientRead) current.processed else claimed.active,
                        lastCompletedMillis = now(),
                        reason = if (transientRead) "TRANSIENT_READ" else null
                    )
                )
                // If requested rose during the pass, for example to 9 while active was 7, MORE
                // starts a new pass over the newer request.
                if (current.requested > claimed.active) AutoScanResult.MORE
                else if (transientRead) AutoScanResult.RETRY else AutoScanResult.COMPLETE
            }
        }.also { diagnostics.trace(AutoTraceEvent(AutoTraceStage.SCAN_END, claimed, result = it.name)) }
    }
}
