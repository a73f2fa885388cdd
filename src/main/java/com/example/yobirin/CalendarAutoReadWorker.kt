/*
 * Runs a WorkManager coroutine job that checks calendar data against registered events and applies
 * settled updates, then reports success, retry or failure. doWork tags the run as periodic when
 * the "tick" input flag is set and as a drain otherwise, and records start and end trace events
 * around runWork. runWork holds a process-wide mutex so runs never overlap, and turns unexpected
 * exceptions into retries. runLocked then passes the gate, reconciles, resumes committed work,
 * checks permission, scans, and applies updates, in that order.
 */
package com.example.yobirin

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CalendarAutoReadWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val trace = AutoRuntimeTrace.create(
            origin = if (inputData.getBoolean("tick", false)) {
                AutoTraceOrigin.PERIODIC
            } else {
                AutoTraceOrigin.DRAIN
            },
            workId = id.toString(),
            attempt = runAttemptCount,
            tick = inputData.getBoolean("tick", false)
        )
        trace.lifecycle(LabTraceStage.WORK_START)
        return try {
            val result = runWork(trace)
            // The end event records the Result that runWork produced, whether it is success, retry
            // or failure.
            trace.lifecycle(LabTraceStage.WORK_END, traceResult(result))
            result
        } catch (exception: CancellationException) {
            trace.lifecycle(LabTraceStage.WORK_END, "CANCELLED")
            throw exception
        } catch (exception: Exception) {
            trace.lifecycle(LabTraceStage.WORK_END, "EXCEPTION")
            throw exception
        }
    }

    private suspend fun runWork(trace: AutoRuntimeTrace): Result {
        // A second run suspends here until the first releases the lock, so database writes from
        // two runs never interleave.
        serial.withLock {
            return try {
                runLocked(trace)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (_: Exception) {
                // runAttemptCount starts at 0, so attempts 0 to 4 are retried, and the run where
                // the count reaches 5 fails for good.
                if (runAttemptCount < 5) Result.retry() else Result.failure()
            }
        }
    }

    private suspend fun runLocked(trace: AutoRuntimeTrace): Result {
        // A closed gate fails without retrying, so WorkManager does not reschedule this request.
        if (!CalendarAutoRuntimeGate.execution(applicationContext)) {
            return Result.failure()
        }
        val database = RegisteredEventDatabase.getInstance(applicationContext)
        CalendarUriTriggerJob.reconcile(applicationContext)
        val writer = CalendarAutoStore(
            db = database,
            packageName = applicationContext.packageName,
            diagnostics = trace
        )
        val application = CalendarAutoApplication.forRuntime(
            context = applicationContext,
            time = { AutoFollowRuntime.observationTime(applicationContext) },
            ensureRecovery = {
                AutoFollowWork.ensureSettlement(applicationContext, trace)
            },
            diagnostics = trace
        )
        // Committed work that cannot yet be resumed is treated as temporary, so the run is
        // retried.
        if (!application.resumeCommitted()) {
            return if (runAttemptCount < 5) Result.retry() else Result.failure()
        }
        if (!AutoFollowRuntime.permission(applicationContext)) {
            // Without permission, the stored state is invalidated and the run succeeds, so it is
            // not retried while access is missing.
            writer.invalidate()
            return Result.success()
        }
        if (inputData.getBoolean("tick", false)) {
            // Only periodic ticks record a new request, stamped with wall-clock time.
            writer.request(permission = true, now = System.currentTimeMillis())
        }
        val scanner = CalendarAutoScanner(
            db = database,
            packageName = applicationContext.packageName,
            read = ManualCalendarProvider(applicationContext)::read,
            permission = { AutoFollowRuntime.permission(applicationContext) },
            diagnostics = trace,
            snoozeEnabled = { AppSettings.isSnoozeEnabled(applicationContext) },
            clock = { AutoFollowRuntime.observationTime(applicationContext) }
        )
        val scan = scanner.scan()
        // Candidates are applied only after a complete scan, so a partial scan never drives
        // changes.
        if (scan == AutoScanResult.COMPLETE) {
            database.registeredEventDao().getAll().forEach { event ->
                val observation = database.calendarAutoDao()
                    .observation(event.registrationId)
                // Events with no observation, or with an update that has not settled, are skipped
                // here.
                if (observation?.status == "UPDATED" && observation.stable) {
                    val outcome = application.runCandidate(event.registrationId)
                    Log.i(
                        "CalendarAutoApply",
                        outcome.reason ?: outcome.status.name
                    )
                    if (outcome.status == ManualApplicationStatus.OS_PENDING) {
                        // OS_PENDING ends the loop early, and any remaining events wait for the
                        // retried run.
                        return if (runAttemptCount < 5) Result.retry() else Result.failure()
                    }
                }
            }
            // Updates that have not settled yet get another run.
            val updatedPending = database.registeredEventDao()
                .getAll()
                .any { event ->
                    database.calendarAutoDao().observation(event.registrationId)
                        ?.let { it.status == "UPDATED" && !it.stable } == true
                }
            // Once five attempts are used, this check is skipped and the COMPLETE scan falls
            // through to success.
            if (updatedPending && runAttemptCount < 5) {
                CalendarAutoStore(
                    db = database,
                    packageName = applicationContext.packageName,
                    diagnostics = trace.origin(AutoTraceOrigin.RETRY)
                ).request(true, System.currentTimeMillis())
                return Result.retry()
            }
        }
        // MORE and RETRY follow the same five-attempt limit, and every other scan result counts as
        // success.
        return when (scan) {
            AutoScanResult.MORE,
            AutoScanResult.RETRY -> if (runAttemptCount < 5) {
                Result.retry()
            } else {
                Result.failure()
            }

            else -> Result.success()
        }
    }

    companion object {
        // Keeps worker runs from overlapping.
        private val serial = Mutex()
    }
}
