/*
 * Runs automatic calendar settlement as a WorkManager coroutine job. doWork wraps runWork in a
 * trace that records start and end, labelling the end with the result, or with CANCELLED or
 * EXCEPTION before rethrowing. runWork, on the IO dispatcher, fails when the runtime gate denies
 * execution. Otherwise it reconciles the calendar URI trigger job and asks the application to
 * resume committed work, retrying when that returns false or throws.
 */
package com.example.yobirin

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CalendarAutoSettlementWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val trace = AutoRuntimeTrace.create(
            AutoTraceOrigin.SETTLEMENT,
            id.toString(),
            runAttemptCount,
            false
        )
        trace.lifecycle(LabTraceStage.WORK_START)
        return try {
            runWork(trace).also { result ->
                trace.lifecycle(LabTraceStage.WORK_END, traceResult(result))
            }
        } catch (cancelled: CancellationException) {
            trace.lifecycle(LabTraceStage.WORK_END, "CANCELLED")
            // Rethrowing lets WorkManager treat the coroutine as cancelled rather than finished.
            throw cancelled
        } catch (unexpected: Exception) {
            trace.lifecycle(LabTraceStage.WORK_END, "EXCEPTION")
            throw unexpected
        }
    }

    private suspend fun runWork(
        trace: AutoRuntimeTrace
    ): Result = withContext(Dispatchers.IO) {
        if (!CalendarAutoRuntimeGate.execution(applicationContext)) {
            // Failure rather than retry, so WorkManager does not reschedule this run while the
            // gate is closed.
            return@withContext Result.failure()
        }
        try {
            CalendarUriTriggerJob.reconcile(applicationContext)
            val application = CalendarAutoApplication.forRuntime(
                applicationContext,
                { AutoFollowRuntime.observationTime(applicationContext) },
                { },
                trace
            )
            if (application.resumeCommitted()) Result.success() else Result.retry()
        } catch (cancelled: CancellationException) {
            // Must come before the general catch, which would otherwise turn cancellation into a
            // retry.
            throw cancelled
        } catch (unexpected: Exception) {
            // Because errors here become retry, the trace logs a result instead of EXCEPTION.
            Result.retry()
        }
    }
}
