/*
 * Applies a calendar-detected change to a registered event automatically, in a fixed order. It
 * checks execution consent and eligibility, reads the calendar item outside any transaction, then
 * reloads and rechecks everything inside one Room transaction before committing an update job.
 * Both the commit and the follow-up alarm work run while AlarmOutputGate.mutex is held, so they
 * are serialized with resumeCommitted. The auto observation row carries shared state between the
 * steps: UPDATED moves to AUTO_REOBSERVATION_REQUIRED when a run fails before commit, and APPLIED
 * moves to AUTO_COMPLETE or AUTO_OS_PENDING once the outcome is known.
 */
package com.example.yobirin

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.room.withTransaction
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The constructor is private and is reached only through forRuntime and forTests, which supply
 * every dependency as a function or an AlarmOs.
 */
class CalendarAutoApplication private constructor(
    private val db: RegisteredEventDatabase,
    private val packageName: String,
    private val read: (RegisteredEvent) -> CalendarIdentityObservation,
    private val permission: () -> Boolean,
    private val time: () -> AutoObservationTime,
    private val os: AlarmOs,
    private val snoozeEnabled: () -> Boolean,
    private val reservationPermission: () -> Boolean,
    private val ensureRecovery: suspend () -> Unit,
    private val diagnostics: CalendarAutoDiagnostics = CalendarAutoDiagnostics.NONE,
) {
    /**
     * Checks consent first, so nothing is evaluated or read when consent is missing. An eligible
     * decision with a binding is handed to run; any other decision returns DEFERRED with the
     * decision's reason name.
     */
    suspend fun runCandidate(id: String): ManualApplicationResult = withContext(Dispatchers.IO) {
        // The consent and follow-settings reads share one transaction, so they see a consistent
        // pair of rows.
        if (!db.withTransaction { executableCandidate() }) {
            diagnostics.trace(AutoTraceEvent(AutoTraceStage.APPLICATION_DECISION, target = id, result = "DEFERRED"))
            return@withContext ManualApplicationResult(
                status = ManualApplicationStatus.DEFERRED,
                reason = "EXECUTION_CONSENT_REQUIRED",
            )
        }
        val eligibility = CalendarAutoEligibility(
            db = db,
            packageName = packageName,
            read = read,
            permission = permission,
            time = time,
            snoozeEnabled = snoozeEnabled,
        )
        // The eligibility object is built from this instance's own dependencies, so it reads
        // through the same read, permission and time functions that run later uses.
        val decision = eligibility.evaluate(id)
        diagnostics.trace(AutoTraceEvent(AutoTraceStage.APPLICATION_DECISION, target = id, result = decision.reason.name))
        decision.binding
            ?.takeIf { decision.disposition == AutoApplicationDisposition.ELIGIBLE }
            ?.let { run(it) }
            ?: ManualApplicationResult(ManualApplicationStatus.DEFERRED, decision.reason.name)
    }

    suspend fun run(binding: AutoApplicationBinding): ManualApplicationResult = withContext(Dispatchers.IO) {
        // Set only after the commit transaction returns. An exception thrown inside that
        // transaction rolls it back and still counts as not committed.
        var committed = false
        return@withContext try {
            // Takes a snapshot of the context and consent. commitAutoApplication later requires
            // the reloaded values to equal this snapshot.
            val (context, consent) = db.withTransaction { loadEligibilityAndConsent(binding) }
            AutoApplicationPolicy.gate(context)?.let { throw CalendarApplicationHold(it.reason.name) }
            AutoExecutionPolicy.hold(context.event)?.let { throw CalendarApplicationHold(it) }
            // The calendar read runs with no transaction and no lock held. Any change made while
            // it runs is caught by the recheck inside commitAutoApplication, which then throws a
            // hold.
            val (item, observation) = AutoCandidateRead.read(context, read, time().wallMillis)
            // A cancelled coroutine stops here, before recovery or any database write.
            coroutineContext.ensureActive()
            ensureRecovery()
            // Holding the mutex across both the commit and settleUnderGate keeps resumeCommitted
            // from picking up this job between the two steps.
            AlarmOutputGate.mutex.withLock {
                val job = db.withTransaction {
                    commitAutoApplication(binding, consent, context, item, observation)
                }
                committed = true
                diagnostics.trace(
                    AutoTraceEvent(
                        AutoTraceStage.DB_COMMITTED,
                        target = binding.registrationId,
                        job = job.updateId,
                        revision = job.plannedScheduleRevision,
                        contentVersion = job.plannedContentVersion,
                        result = job.state,
                    ),
                )
                if (job.state == "DB_COMMITTED") {
                    diagnostics.trace(
                        AutoTraceEvent(AutoTraceStage.OS_BEGIN, target = binding.registrationId, job = job.updateId),
                    )
                }
                // Only a job left in "DB_COMMITTED" needs OS work. Any other state that commitAutoApplication
                // returns is reported as COMPLETE with no OS call.
                val result = if (job.state == "DB_COMMITTED") {
                    // Settles the alarm work for exactly the job just committed, identified by its
                    // updateId, while the gate is still held.
                    CalendarApplicationCore.settleUnderGate(
                        db = db,
                        os = os,
                        now = { time().wallMillis },
                        snoozeEnabled = snoozeEnabled,
                        id = binding.registrationId,
                        updateId = job.updateId,
                    )
                } else {
                    ManualApplicationResult(ManualApplicationStatus.COMPLETE)
                }
                if (job.state == "DB_COMMITTED") {
                    diagnostics.trace(
                        AutoTraceEvent(AutoTraceStage.OS_END, target = binding.registrationId, job = job.updateId, result = result.status.name),
                    )
                }
                // This is what moves the observation from APPLIED to AUTO_COMPLETE or
                // AUTO_OS_PENDING.
                recordOutcome(binding.registrationId, job.updateId, result)
                diagnostics.trace(
                    AutoTraceEvent(
                        if (result.status == ManualApplicationStatus.COMPLETE) AutoTraceStage.JOB_COMPLETE else AutoTraceStage.APPLICATION_END,
                        target = binding.registrationId,
                        job = job.updateId,
                        result = result.status.name,
                    ),
                )
                result
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than turned into a DEFERRED result by the catch-all
            // below.
            throw e
        } catch (hold: CalendarApplicationHold) {
            // A hold after commit leaves the observation alone. A hold before commit forces a
            // fresh observation before the next attempt.
            if (!committed) invalidateObservation(binding.registrationId)
            // When the calendar permission has been lost, the whole auto store for the package is
            // invalidated, not just this registration.
            if (!permission()) {
                CalendarAutoStore(db, packageName).invalidate()
            }
            diagnostics.trace(
                AutoTraceEvent(AutoTraceStage.APPLICATION_END, target = binding.registrationId, result = "DEFERRED"),
            )
            ManualApplicationResult(ManualApplicationStatus.DEFERRED, hold.reason)
        } catch (_: Exception) {
            if (!committed) invalidateObservation(binding.registrationId)
            ManualApplicationResult(
                status = if (committed) ManualApplicationStatus.OS_PENDING else ManualApplicationStatus.DEFERRED,
                reason = if (committed) "OS_PROCESSING_FAILED" else "READ_OR_DB_FAILED",
            )
        }
    }

    /**
     * ids == null targets every pending OS job. Returns true when no pending OS job is left among
     * the targeted registrations.
     */
    suspend fun resumeCommitted(ids: Set<String>? = null): Boolean = withContext(Dispatchers.IO) {
        AlarmOutputGate.mutex.withLock {
            // Snapshots the targeted jobs before resuming, so each job that was pending still gets
            // a trace and an outcome after resumeUnderGate has finished with it.
            val targetedJobs = db.calendarUpdateDao().osJobs()
                .filter { ids == null || it.registrationId in ids }
            diagnostics.trace(AutoTraceEvent(AutoTraceStage.OS_BEGIN))
            CalendarOsUpdateWorker(db, os, { time().wallMillis }, snoozeEnabled).resumeUnderGate(registrationIds = ids)
            for (job in targetedJobs) {
                // Re-reads the job after the resume. Only the state COMPLETE counts as terminal;
                // anything else, including a missing job, is recorded as OS_PENDING.
                val terminal = db.calendarUpdateDao().job(job.registrationId)?.state == "COMPLETE"
                diagnostics.trace(
                    AutoTraceEvent(
                        if (terminal) AutoTraceStage.JOB_COMPLETE else AutoTraceStage.OS_END,
                        target = job.registrationId,
                        job = job.updateId,
                        result = if (terminal) ManualApplicationStatus.COMPLETE.name else ManualApplicationStatus.OS_PENDING.name,
                    ),
                )
                recordOutcome(
                    job.registrationId,
                    job.updateId,
                    ManualApplicationResult(
                        if (terminal) ManualApplicationStatus.COMPLETE
                        else ManualApplicationStatus.OS_PENDING,
                    ),
                )
            }
            // Queries again after the resume. Example: with ids = {"a"}, a job still pending for
            // "b" is ignored, so the result is true once "a" is done.
            db.calendarUpdateDao().osJobs()
                .none { ids == null || it.registrationId in ids }
                .also {
                    diagnostics.trace(
                        AutoTraceEvent(
                            AutoTraceStage.OS_END,
                            result = if (it) ManualApplicationStatus.COMPLETE.name else ManualApplicationStatus.OS_PENDING.name,
                        ),
                    )
                }
        }
    }

    /**
     * Only an observation with status UPDATED is reset. A missing row, or any other status, is
     * left untouched.
     */
    private suspend fun invalidateObservation(registrationId: String) = db.withTransaction {
        val observation = db.calendarAutoDao().observation(registrationId) ?: return@withTransaction
        if (observation.status != "UPDATED") return@withTransaction
        db.calendarAutoDao().putObservation(
            observation.copy(
                candidateFingerprint = null,
                status = "AUTO_REOBSERVATION_REQUIRED",
                stable = false,
            ),
        )
    }

    private suspend fun recordOutcome(
        registrationId: String,
        updateId: String,
        result: ManualApplicationResult,
    ) = db.withTransaction {
        val job = db.calendarUpdateDao().job(registrationId)
        // Skips the write when the stored job is no longer the one this outcome belongs to, so a
        // stale result cannot overwrite a newer job's observation.
        if (job?.updateId != updateId) return@withTransaction
        val observation = db.calendarAutoDao().observation(registrationId) ?: return@withTransaction
        // Only an observation that commitAutoApplication marked APPLIED gets a final status.
        if (observation.status != "APPLIED") return@withTransaction
        db.calendarAutoDao().putObservation(
            observation.copy(
                status = when (result.status) {
                    ManualApplicationStatus.COMPLETE -> "AUTO_COMPLETE"
                    else -> "AUTO_OS_PENDING"
                },
            ),
        )
    }

    /**
     * Called inside a transaction by runCandidate.
     */
    internal suspend fun executableCandidate(): Boolean = AutoExecutionPolicy.consentAllowed(
        db.calendarAutoDao().executionConsent(),
        db.registeredEventDao().readFollowSettings()
    )

    /**
     * Throws a hold instead of returning null, so run handles a missing registration and a refused
     * consent the same way as any other hold.
     */
    private suspend fun loadEligibilityAndConsent(binding: AutoApplicationBinding)
        : Pair<AutoEligibilityContext, CalendarAutoConsent> {
        val context =
            AutoEligibilityContext.load(db, binding.registrationId, packageName, permission(), snoozeEnabled())
                ?: throw CalendarApplicationHold("REGISTRATION_MISSING")
        val consent = db.calendarAutoDao().executionConsent()
        if (!AutoExecutionPolicy.consentAllowed(consent, context.follow)) {
            throw CalendarApplicationHold("EXECUTION_CONSENT_REQUIRED")
        }
        // Reached only after consentAllowed accepted this consent value.
        return context to consent!!
    }

    /**
     * Runs inside run's transaction. Every hold thrown here rolls back, including one thrown after
     * commitUnderGate has written the job.
     */
    private suspend fun commitAutoApplication(
        binding: AutoApplicationBinding,
        executionConsent: CalendarAutoConsent,
        snapshot: AutoEligibilityContext,
        item: ManualCalendarItem,
        proof: CalendarIdentityObservation?
    ): CalendarUpdateJob {
        val current = AutoEligibilityContext.load(
            db, binding.registrationId, packageName, permission(), snoozeEnabled()
        ) ?: throw CalendarApplicationHold("REGISTRATION_MISSING")
        val currentConsent = db.calendarAutoDao().executionConsent()
        // Any difference from the consent loaded earlier aborts the commit, even when the new
        // consent would also be allowed.
        if (currentConsent != executionConsent || !AutoExecutionPolicy.consentAllowed(currentConsent, current.follow)) {
            throw CalendarApplicationHold("EXECUTION_CONSENT_CHANGED")
        }
        AutoApplicationPolicy.gate(current)?.let { throw CalendarApplicationHold(it.reason.name) }
        // Compares the fresh context with the snapshot taken before the calendar read.
        if (current != snapshot) throw CalendarApplicationHold("CONTEXT_CHANGED")
        AutoExecutionPolicy.hold(current.event)?.let { throw CalendarApplicationHold(it) }
        val observation = db.calendarAutoDao().observation(binding.registrationId)
        val eligibility = AutoApplicationPolicy.evaluate(
            current, item, proof, observation, time()
        )
        val eligibleBinding = eligibility.binding
            ?.takeIf { eligibility.disposition == AutoApplicationDisposition.ELIGIBLE }
            ?: throw CalendarApplicationHold(eligibility.reason.name)
        // The binding computed from the fresh read must still match the one the caller was given,
        // checked against the current time.
        if (!AutoExecutionPolicy.sameBinding(binding, eligibleBinding, time())) {
            throw CalendarApplicationHold("STALE_BINDING")
        }
        val proposed = checkNotNull(item.after)
        // A changed time range needs the OS reservation permission as well
        val reservationNeeded = proposed.beginMillis != current.event.beginMillis ||
            proposed.endMillis != current.event.endMillis
        // Example: same begin but a different end sets reservationNeeded, so the commit needs the
        // reservation permission as well.
        if (reservationNeeded && !reservationPermission()) throw CalendarApplicationHold("OS_PERMISSION_MISSING")
        val checkedProof = checkNotNull(proof)
        val assessment = GoogleSingleIdentityEvaluator.evaluate(
            current.event, current.baseline, checkedProof, checkedProof, GoogleProfile.READER_TRIAL_ONLY,
            ScopeObservation.NO_DISCONTINUITY_OBSERVED, current.head
        )
        // The same proof is passed in both observation positions.
        val job = CalendarApplicationCore.commitUnderGate(
            db, current.event, checkNotNull(current.follow),
            current.job, assessment, checkedProof, checkedProof, time().wallMillis, current.snoozeEnabled
        )
        // Permissions are checked again after the job write. Because this is still inside the
        // transaction, a revoked permission undoes that write.
        if (!permission() || (reservationNeeded && !reservationPermission())) {
            throw CalendarApplicationHold("PERMISSION_CHANGED")
        }
        // The reason records whether OS work should follow. recordOutcome later replaces the
        // status only if it is still APPLIED.
        db.calendarAutoDao().observation(binding.registrationId)?.copy(
            status = "APPLIED",
            reason = if (reservationNeeded) "AUTO_DB_COMMITTED" else "AUTO_COMPLETE"
        )?.let { db.calendarAutoDao().putObservation(it) }
        return job
    }

    companion object {
        fun forRuntime(
            context: Context,
            time: () -> AutoObservationTime,
            ensureRecovery: suspend () -> Unit,
            diagnostics: CalendarAutoDiagnostics = CalendarAutoDiagnostics.NONE,
        ): CalendarAutoApplication {
            // Throws IllegalStateException when the runtime gate refuses execution, so no instance
            // is created.
            check(CalendarAutoRuntimeGate.execution(context))
            val db = RegisteredEventDatabase.getInstance(context)
            val packageName = context.packageName
            val provider = ManualCalendarProvider(context)
            return CalendarAutoApplication(
                db,
                packageName,
                provider::read,
                { context.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED },
                time,
                DiagnosticAlarmOs(AndroidAlarmOs(context), diagnostics),
                { AppSettings.isSnoozeEnabled(context) },
                { ReminderScheduler.exactAlarmsAllowed(context) && ReminderScheduler.notificationsAllowed(context) },
                ensureRecovery,
                diagnostics,
            )
        }

        fun forTests(
            context: Context,
            db: RegisteredEventDatabase,
            read: (RegisteredEvent) -> CalendarIdentityObservation,
            permission: () -> Boolean,
            time: () -> AutoObservationTime,
            os: AlarmOs,
            snoozeEnabled: () -> Boolean = { true },
            reservationPermission: () -> Boolean = { true },
            diagnostics: CalendarAutoDiagnostics = CalendarAutoDiagnostics.NONE,
        ): CalendarAutoApplication {
            // Only the migration test package may build an instance, and only on an isolated test database file.
            require(context.packageName == "com.example.yobirin.migrationtest")
            // An in-memory database has no file name and fails here.
            val databaseName = checkNotNull(db.openHelper.databaseName)
            // The name must carry the test prefix and contain no path separator, so the database
            // cannot point at some other file.
            require(databaseName.startsWith("migration_test_") && '/' !in databaseName && '\\' !in databaseName)
            return CalendarAutoApplication(
                db,
                context.packageName,
                read,
                permission,
                time,
                DiagnosticAlarmOs(os, diagnostics),
                snoozeEnabled,
                reservationPermission,
                {},
                diagnostics,
            )
        }
    }
}
