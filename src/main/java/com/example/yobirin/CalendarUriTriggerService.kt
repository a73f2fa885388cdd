/*
 * Runs each scheduled URI trigger job as a main-thread coroutine and reports its outcome to
 * JobScheduler. onStartJob registers a Running entry, keyed by JobParameters identity, before the
 * body runs, so both the body and onStopJob share its flags. Those flags decide who finishes the
 * job: once the system has stopped it, or a replacement is under way, the coroutine does not call
 * jobFinished. The entry is always removed when the coroutine ends.
 */
package com.example.yobirin

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import java.util.IdentityHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class CalendarUriTriggerService : JobService() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val running = IdentityHashMap<JobParameters, Running>()

    override fun onStartJob(params: JobParameters): Boolean {
        lateinit var entry: Running
        // A lazy start lets entry be assigned and registered before the body can read it.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                val completion = CalendarUriTriggerJob.receive(
                    this@CalendarUriTriggerService,
                    params
                ) { replacing ->
                    entry.replacing = replacing
                }
                // REPLACED outcomes and jobs already stopped by the system skip jobFinished, while
                // RETRY asks the scheduler to reschedule.
                if (!entry.stopped && completion != UriJobCompletion.REPLACED) {
                    jobFinished(params, completion == UriJobCompletion.RETRY)
                }
            } catch (cancelled: CancellationException) {
                // Rethrown so that cancellation from onStopJob or onDestroy is not logged as an
                // error.
                throw cancelled
            } catch (ignored: Exception) {
                AutoRuntimeTrace.create(AutoTraceOrigin.URI_JOB).uriJob(UriJobEvent.ERROR, null)
                if (!entry.stopped && !entry.replacing) jobFinished(params, true)
            } finally {
                running.remove(params)
            }
        }
        entry = Running(job)
        running[params] = entry
        job.start()
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        val entry = running[params] ?: return false
        entry.stopped = true
        val reason = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) params.stopReason else null
        AutoRuntimeTrace.create(AutoTraceOrigin.URI_JOB).uriJob(
            UriJobEvent.STOP,
            CalendarUriTriggerJob.binding(params.extras),
            reason
        )
        // While a replacement is in progress, the coroutine is left running and no reschedule is
        // requested.
        if (entry.replacing) return false
        entry.job.cancel()
        // No reschedule when the app itself cancelled the job
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || params.stopReason != JobParameters.STOP_REASON_CANCELLED_BY_APP
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private data class Running(
        val job: Job,
        @Volatile var replacing: Boolean = false,
        @Volatile var stopped: Boolean = false
    )
}
