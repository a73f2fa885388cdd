/*
 * Applies a manually approved calendar update to a registered event, then hands the OS alarm work
 * to CalendarApplicationCore. apply checks the approval against the database, reads the event's
 * calendar identity twice with no lock held, then takes the AlarmOutputGate mutex to recheck,
 * compare and commit in one transaction. If the saved job is left in DB_COMMITTED, settlement runs
 * under the same lock, and retry re-enters settlement for a known updateId. Failures map to
 * DEFERRED or OS_PENDING with a reason, while cancellation is rethrown.
 */
package com.example.yobirin

import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class ManualCalendarApplication(
    private val db: RegisteredEventDatabase,
    private val read: (RegisteredEvent) -> CalendarIdentityObservation,
    private val now: () -> Long,
    private val os: AlarmOs,
    private val snoozeEnabled: () -> Boolean,
) {
    private val events get() = db.registeredEventDao()
    private val jobs get() = db.calendarUpdateDao()

    /**
     * Compares each snapshot in the approval with the current database state by equality and
     * throws a hold for the first mismatch, so this order decides the reported reason. The last
     * check needs exactly one registered event with the same calendarId and eventId, so both zero
     * and two matches hold.
     */
    private suspend fun validate(approval: ManualCalendarApproval) {
        if (!approval.settings.enabled) throw CalendarApplicationHold("SETTINGS_CHANGED")
        if (events.followSettings() != approval.settings) throw CalendarApplicationHold("SETTINGS_CHANGED")
        if (events.getByRegistrationId(approval.event.registrationId) != approval.event) throw CalendarApplicationHold("REGISTRATION_CHANGED")
        if (events.getRegistrationBaseline(approval.event.registrationId) != approval.baseline) throw CalendarApplicationHold("BASELINE_CHANGED")
        if (jobs.head(approval.event.registrationId) != approval.head) throw CalendarApplicationHold("HEAD_CHANGED")
        if (jobs.scope(approval.event.calendarId) != approval.scope) throw CalendarApplicationHold("SCOPE_CHANGED")
        if (jobs.job(approval.event.registrationId) != approval.job) throw CalendarApplicationHold("JOB_CHANGED")
        if (events.getAll().count { it.calendarId == approval.event.calendarId && it.eventId == approval.event.eventId } != 1) throw CalendarApplicationHold("DUPLICATE_SOURCE")
    }

    suspend fun apply(approval: ManualCalendarApproval): ManualApplicationResult = withContext(Dispatchers.IO) {
        var committed = false
        try {
            // This early check skips the two reads when the approval is already stale, and the
            // check inside the gate still runs.
            db.withTransaction { validate(approval) }
            val first = read(approval.event)
            ensureActive()
            val second = read(approval.event); ensureActive()
            AlarmOutputGate.mutex.withLock {
                val saved = db.withTransaction {
                    // Re-check under the gate: nothing may have moved since the reads above.
                    validate(approval)
                    // now() is called here and again for the commit, so the two times can differ.
                    val fresh = ManualCalendarPolicy.compare(approval.event, approval.baseline, approval.head, approval.scope, first, second, now())
                    if (!ManualConfirmationPolicy.accepts(approval, fresh)) throw CalendarApplicationHold(fresh.reason ?: "TARGET_CHANGED")
                    val assessment = GoogleSingleIdentityEvaluator.evaluate(
                        approval.event, approval.baseline, first, second, GoogleProfile.READER_TRIAL_ONLY,
                        ScopeObservation.NO_DISCONTINUITY_OBSERVED, approval.head,
                    )
                    CalendarApplicationCore.commitUnderGate(db, approval.event, approval.settings, approval.job, assessment, first, second, now(), snoozeEnabled())
                }
                // Set only after the transaction returns, so a later exception is reported as
                // OS_PENDING instead of DEFERRED.
                committed = true
                // Only a DB_COMMITTED state leads to settlement, and any other returned state is
                // reported as COMPLETE.
                if (saved.state != "DB_COMMITTED") ManualApplicationResult(ManualApplicationStatus.COMPLETE) else settle(approval.event.registrationId, saved.updateId)
            }
        } catch (c: CancellationException) { throw c }
        catch (h: CalendarApplicationHold) { ManualApplicationResult(ManualApplicationStatus.DEFERRED, h.reason) }
        catch (e: Exception) { ManualApplicationResult(if (committed) ManualApplicationStatus.OS_PENDING else ManualApplicationStatus.DEFERRED, if (committed) "OS_PROCESSING_FAILED" else "READ_OR_DB_FAILED") }
    }

    /**
     * Takes the same mutex as apply, so it never runs during apply's commit or settlement. A
     * COMPLETE job is still settled again.
     */
    suspend fun retry(id: String, updateId: String): ManualApplicationResult = withContext(Dispatchers.IO) {
        AlarmOutputGate.mutex.withLock {
            val saved = jobs.job(id)
            if (saved == null || saved.updateId != updateId || saved.state !in setOf("DB_COMMITTED","OS_PENDING","RETRYABLE","COMPLETE")) ManualApplicationResult(ManualApplicationStatus.DEFERRED, "JOB_CHANGED") else try {
                settle(id, updateId)
            } catch (c: CancellationException) { throw c }
            catch (e: Exception) { ManualApplicationResult(ManualApplicationStatus.OS_PENDING, "OS_PROCESSING_FAILED") }
        }
    }

    /**
     * Callers must hold AlarmOutputGate.mutex, and both callers do.
     */
    private suspend fun settle(id: String, updateId: String): ManualApplicationResult =
        CalendarApplicationCore.settleUnderGate(db, os, now, snoozeEnabled, id, updateId)
}
