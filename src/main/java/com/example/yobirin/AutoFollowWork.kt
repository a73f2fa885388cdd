/*
 * Schedules the WorkManager jobs behind calendar following under names scoped to the installed
 * package: a periodic read, a one-off drain read and a periodic settlement. Each enqueue uses
 * KEEP, so an existing job with the same unique name stays and the freshly built request may never
 * run. For that reason bind can record in the trace both the proposed request id and, once the
 * enqueue settles, the ids and states actually held under that name. cancel stops only the two
 * read jobs; settlement stays scheduled.
 */
package com.example.yobirin

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit

internal object AutoFollowWork {
    const val PERIODIC = "com.example.yobirin.migrationtest.follow.periodic"
    const val DRAIN = "com.example.yobirin.migrationtest.follow.drain"
    const val SETTLEMENT = "com.example.yobirin.migrationtest.follow.settlement"

    // Unique work names carry the installed package instead of the lab prefix.
    private fun name(context: Context, stable: String): String =
        stable.replace("com.example.yobirin.migrationtest", context.packageName)

    /**
     * Runs every 30 minutes within a 10-minute flex window at the end of each period, and only
     * while the battery is not low.
     */
    fun periodicRequest(): PeriodicWorkRequest =
        PeriodicWorkRequestBuilder<CalendarAutoReadWorker>(
            AutoFollowPolicy.PERIOD_MINUTES,
            TimeUnit.MINUTES,
            AutoFollowPolicy.FLEX_MINUTES,
            TimeUnit.MINUTES,
        )
            .setInputData(workDataOf("tick" to true))
            .setConstraints(
                Constraints.Builder()
                    .setRequiresBatteryNotLow(true)
                    .build(),
            )
            .build()

    fun ensure(context: Context, trace: AutoRuntimeTrace? = null) {
        val work = WorkManager.getInstance(context)
        val request = periodicRequest()
        val operation = work.enqueueUniquePeriodicWork(
            name(context, PERIODIC),
            ExistingPeriodicWorkPolicy.KEEP,
            request,
        )
        bind(work, PERIODIC, name(context, PERIODIC), request.id.toString(), operation, trace)
    }

    fun drain(context: Context, trace: AutoRuntimeTrace? = null): Operation {
        val work = WorkManager.getInstance(context)
        // When the worker asks for a retry, waits grow exponentially from one minute.
        val request = OneTimeWorkRequestBuilder<CalendarAutoReadWorker>()
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                1L,
                TimeUnit.MINUTES,
            )
            .build()
        val operation = work.enqueueUniqueWork(
            name(context, DRAIN),
            ExistingWorkPolicy.KEEP,
            request,
        )
        bind(work, DRAIN, name(context, DRAIN), request.id.toString(), operation, trace)
        return operation
    }

    fun ensureSettlement(context: Context, trace: AutoRuntimeTrace? = null) {
        val work = WorkManager.getInstance(context)
        val request = PeriodicWorkRequestBuilder<CalendarAutoSettlementWorker>(
            AutoFollowPolicy.PERIOD_MINUTES,
            TimeUnit.MINUTES,
        ).build()
        val operation = work.enqueueUniquePeriodicWork(
            name(context, SETTLEMENT),
            ExistingPeriodicWorkPolicy.KEEP,
            request,
        )
        bind(work, SETTLEMENT, name(context, SETTLEMENT), request.id.toString(), operation, trace)
        // Unlike ensure and drain, this blocks the caller until the enqueue completes and rethrows
        // its failure.
        operation.result.get()
    }

    private fun bind(
        wm: WorkManager,
        name: String,
        unique: String,
        proposed: String,
        operation: Operation,
        trace: AutoRuntimeTrace?,
    ) {
        // Without an enabled trace the work is still enqueued; only recording is skipped.
        if (trace == null || !trace.enabled) return
        val live = trace.snapshot()
        // The proposed id is recorded before it is known whether KEEP discarded it.
        live.enqueue(name, proposed)
        try {
            // Runnable::run executes each listener on the thread that completes the future;
            // failures in enqueue, lookup or attaching listeners are recorded as BIND_UNAVAILABLE
            // instead of thrown.
            operation.result.addListener(
                {
                    try {
                        operation.result.get()
                        val lookup = wm.getWorkInfosForUniqueWork(unique)
                        lookup.addListener(
                            {
                                try {
                                    // One entry per work info, so a kept older job appears with
                                    // its own id beside the proposed one.
                                    lookup.get().forEach { info ->
                                        live.enqueue(
                                            name,
                                            proposed,
                                            info.id.toString(),
                                            info.state.name,
                                        )
                                    }
                                } catch (e: Exception) {
                                    live.lifecycle(LabTraceStage.BIND_UNAVAILABLE)
                                }
                            },
                            Runnable::run,
                        )
                    } catch (e: Exception) {
                        live.lifecycle(LabTraceStage.BIND_UNAVAILABLE)
                    }
                },
                Runnable::run,
            )
        } catch (e: Exception) {
            live.lifecycle(LabTraceStage.BIND_UNAVAILABLE)
        }
    }

    fun cancel(context: Context) {
        val work = WorkManager.getInstance(context)
        work.cancelUniqueWork(name(context, PERIODIC))
        work.cancelUniqueWork(name(context, DRAIN))
    }
}
