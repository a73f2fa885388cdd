/*
 * Connects a lazily built CalendarUriTriggerEngine to JobScheduler, so that one job with a fixed
 * ID runs when calendar content changes, and runs the engine's reconcile and receive steps on the
 * IO dispatcher. The job extras hold a versioned snapshot of four longs, and binding() reads them
 * back. The engine gets a port that checks, schedules and cancels that job, a lambda that reads
 * the current binding, a handoff that records a request and waits for drain work, and a logger.
 * reconcile and receive put a trace into a ThreadLocal, so these lambdas log to the caller's
 * trace.
 */
package com.example.yobirin

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import android.provider.CalendarContract
import androidx.room.withTransaction
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CalendarUriTriggerJob {
    const val ID = CalendarRuntimeJobIds.CALENDAR_URI
    /**
     * binding() returns null for any other version, so if this changes, the extras of jobs that
     * are already pending can no longer be read as bindings.
     */
    private const val VERSION = 1
    @Volatile private var engine: CalendarUriTriggerEngine? = null
    /**
     * With SupervisorJob, one failed launchReconcile does not cancel the scope for later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * asContextElement sets this on whichever thread resumes the coroutine, so the lambdas built
     * in create() read the trace of the current call. Outside such a call it is null, and they
     * create a new restore trace.
     */
    internal val traces = ThreadLocal<AutoRuntimeTrace>()

    internal fun component(context: Context) =
        ComponentName(context, CalendarUriTriggerService::class.java)

    internal fun extras(b: CalendarTriggerBinding) =
        PersistableBundle().apply {
            putInt("version", VERSION)
            putLong("follow", b.follow)
            putLong("read", b.read)
            putLong("eligibility", b.eligibility)
            putLong("execution", b.execution)
        }

    /**
     * A missing version reads as -1 and is rejected. containsKey is needed because getLong
     * defaults to 0, which would otherwise pass the check. For example, a bundle with read = -1 or
     * with no "execution" key gives null.
     */
    internal fun binding(extras: PersistableBundle): CalendarTriggerBinding? {
        if (extras.getInt("version", -1) != VERSION) return null
        val keys = listOf("follow", "read", "eligibility", "execution")
        val valid = keys.all { key -> extras.containsKey(key) && extras.getLong(key) >= 0L }
        if (!valid) return null
        return CalendarTriggerBinding(
            extras.getLong("follow"),
            extras.getLong("read"),
            extras.getLong("eligibility"),
            extras.getLong("execution"),
        )
    }

    internal fun engine(context: Context): CalendarUriTriggerEngine =
        engine ?: synchronized(this) {
            engine ?: create(context.applicationContext).also { engine = it }
        }

    private fun create(context: Context): CalendarUriTriggerEngine {
        // If the gate is closed this throws IllegalStateException and nothing is cached. reconcile
        // and receive check the gate before calling engine().
        check(CalendarAutoRuntimeGate.execution(context))
        val scheduler = checkNotNull(context.getSystemService(JobScheduler::class.java))
        val port = object : UriJobPort {
            override fun pending(): UriJobRegistration? {
                val job = scheduler.getPendingJob(ID) ?: return null
                // owned is true only when the pending job under this ID targets this app's
                // service.
                return UriJobRegistration(job.service == component(context), binding(job.extras))
            }

            override fun schedule(binding: CalendarTriggerBinding): Boolean {
                val current = pending()
                // A job with the same ID that targets another component is left alone. Otherwise
                // schedule() replaces the pending job.
                if (current != null && !current.owned) return false
                // FLAG_NOTIFY_FOR_DESCENDANTS also fires for descendant URIs. Changes are batched
                // for 5 s after the last one, and the job runs at most 30 s after the first.
                val job = JobInfo.Builder(ID, component(context))
                    .addTriggerContentUri(
                        JobInfo.TriggerContentUri(CalendarContract.CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                    .setTriggerContentUpdateDelay(5_000)
                    .setTriggerContentMaxDelay(30_000)
                    .setExtras(extras(binding))
                    .build()
                return scheduler.schedule(job) == JobScheduler.RESULT_SUCCESS
            }

            override fun cancel() {
                val job = scheduler.getPendingJob(ID) ?: return
                // The job is cancelled only when it is owned, which matches the rule in
                // schedule().
                if (job.service == component(context)) scheduler.cancel(ID)
            }
        }
        // handoff returns false when store.request declines. Otherwise it blocks for up to 5 s on
        // the drain result, and a timeout or failure is thrown to the engine.
        return CalendarUriTriggerEngine(
            port = port,
            current = {
                val database = RegisteredEventDatabase.getInstance(context)
                if (!AutoFollowRuntime.permission(context)) {
                    // Runs before the transaction, so the snapshot below is read after the store
                    // has been invalidated.
                    CalendarAutoStore(database, context.packageName).invalidate()
                }
                database.withTransaction {
                    // All settings and consents are read in one transaction, so the binding comes
                    // from a consistent state.
                    CalendarTriggerBinding.from(
                        packageName = context.packageName,
                        follow = database.registeredEventDao().readFollowSettings(),
                        read = database.calendarAutoDao().consent(),
                        eligibility = database.calendarAutoDao().applicationConsent(),
                        execution = database.calendarAutoDao().executionConsent(),
                        permission = AutoFollowRuntime.permission(context),
                        hasEvents = database.registeredEventDao().getAll().isNotEmpty(),
                    )
                }
            },
            handoff = { binding ->
                val trace = traces.get() ?: AutoRuntimeTrace.create(AutoTraceOrigin.URI_JOB_RESTORE)
                val database = RegisteredEventDatabase.getInstance(context)
                val store = CalendarAutoStore(database, context.packageName, trace)
                if (!store.request(AutoFollowRuntime.permission(context),
                        System.currentTimeMillis(), binding)) return@CalendarUriTriggerEngine false
                AutoFollowWork.drain(context, trace).result.get(5, TimeUnit.SECONDS)
                true
            },
            log = { event, binding ->
                val trace = traces.get() ?: AutoRuntimeTrace.create(AutoTraceOrigin.URI_JOB_RESTORE)
                trace.uriJob(event, binding)
            },
        )
    }

    /**
     * Any exception other than cancellation is logged as ERROR with a null binding and then
     * swallowed. Cancellation is rethrown so coroutine cancellation still propagates.
     */
    suspend fun reconcile(
        c: Context,
        origin: AutoTraceOrigin = AutoTraceOrigin.URI_JOB_RESTORE,
    ) {
        if (!CalendarAutoRuntimeGate.execution(c)) return
        val trace = AutoRuntimeTrace.create(origin)
        withContext(Dispatchers.IO + traces.asContextElement(trace)) {
            try {
                engine(c).reconcile()
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                trace.uriJob(UriJobEvent.ERROR, null)
            }
        }
    }

    fun launchReconcile(c: Context) {
        // This is fire-and-forget on the object's own scope, so the caller cannot await it or
        // cancel it.
        scope.launch { reconcile(c) }
    }

    internal suspend fun receive(
        c: Context,
        params: JobParameters,
        replacing: (Boolean) -> Unit,
    ): UriJobCompletion {
        // When the gate is closed the job finishes without creating a trace.
        if (!CalendarAutoRuntimeGate.execution(c)) return UriJobCompletion.FINISHED
        val trace = AutoRuntimeTrace.create(AutoTraceOrigin.URI_JOB)
        trace.uriJob(
            UriJobEvent.TRIGGER,
            binding(params.extras),
            uriCount = params.triggeredContentUris?.size ?: -1,
            containsCalendar = params.triggeredContentAuthorities
                ?.contains(CalendarContract.AUTHORITY) == true,
        )
        // The trigger is already logged, so a job with another ID still shows up as TRIGGER
        // followed by REJECT.
        if (params.jobId != ID) {
            trace.uriJob(UriJobEvent.REJECT, null)
            return UriJobCompletion.FINISHED
        }
        return withContext(Dispatchers.IO + traces.asContextElement(trace)) {
            // binding may be null when the extras are missing, from an older version or negative.
            // The engine gets that null and the replacing callback unchanged.
            engine(c).receive(binding(params.extras), replacing)
        }
    }
}
