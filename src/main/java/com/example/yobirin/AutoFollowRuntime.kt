/*
 * Keeps the process-wide calendar follow machinery in step with stored settings, consent,
 * registered events and the READ_CALENDAR permission. start subscribes once to database flows: one
 * reconciles the URI trigger job on every change, and the other adds or removes a calendar content
 * observer, schedules or cancels the follow work, and asks for reads. request and resume lead to
 * CalendarAutoStore.request and, when accepted, a drain job. Each path that finds permission
 * missing removes the observer, invalidates the store and cancels work. The observer field is read
 * and written only on the main dispatcher.
 */
package com.example.yobirin

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import android.provider.CalendarContract
import android.provider.Settings
import android.util.Log
import androidx.work.ListenableWorker
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.combine

/**
 * Classifies by equality with freshly built success() and retry() results; every other result is
 * labelled FAILURE.
 */
internal fun traceResult(result: ListenableWorker.Result): String = when {
    result == ListenableWorker.Result.success() -> "SUCCESS"
    result == ListenableWorker.Result.retry() -> "RETRY"
    else -> "FAILURE"
}

object AutoFollowRuntime {
    /**
     * Random per process, so if the boot counter is unreadable a restart counts as a new boot and
     * earlier bindings fail sameBinding.
     */
    private val processBootFallback = "process-" + UUID.randomUUID()
    /**
     * SupervisorJob stops one failed launch from cancelling the others, and the handler only logs.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, _ ->
            Log.w("CalendarAutoRead", "BACKGROUND_READ_FAILED")
        }
    )
    private var started = false
    private var observer: AutoChangeObserver? = null
    private var wasEligible = false

    fun observationTime(context: Context): AutoObservationTime {
        // Falls back to a per-process id when the boot counter is unreadable
        val boot = try {
            "boot-" + Settings.Global.getInt(context.contentResolver, "boot_count")
        } catch (e: Exception) {
            processBootFallback
        }
        return AutoObservationTime(System.currentTimeMillis(), SystemClock.elapsedRealtime(), boot)
    }

    fun start(context: Context) {
        if (!CalendarAutoRuntimeGate.available(context)) return
        // Later calls return here, so the collectors are attached once per process.
        if (started) return
        started = true
        val app = context.applicationContext
        scope.launch {
            val db = RegisteredEventDatabase.getInstance(app)
            combine(
                db.registeredEventDao().observeFollowSettings(),
                db.calendarAutoDao().observeConsents(),
                db.registeredEventDao().observeAll()
            ) { _, _, _ -> Unit }.collect { CalendarUriTriggerJob.reconcile(app) }
        }
        scope.launch {
            val db = RegisteredEventDatabase.getInstance(app)
            var first = true
            combine(
                db.registeredEventDao().observeFollowSettings(),
                db.calendarAutoDao().observeConsent(),
                db.registeredEventDao().observeAll()
            ) { settings, consent, events -> Triple(settings, consent, events.isNotEmpty()) }
                .collect { (settings, consent, hasEvents) ->
                    val origin = if (first) AutoTraceOrigin.APP_INIT else AutoTraceOrigin.SETTINGS_ENABLED
                    first = false
                    val allowed = AutoFollowPolicy.allowed(
                        app.packageName, settings, consent, permission(app)
                    )
                    if (allowed && hasEvents) {
                        withContext(Dispatchers.Main) {
                            // If registerContentObserver throws SecurityException, the candidate
                            // is closed and observer stays null, so the next eligible emission
                            // tries again.
                            if (observer == null) {
                                AutoChangeObserver({ request(app, AutoTraceOrigin.OBSERVER) }).also { candidate ->
                                    try {
                                        app.contentResolver.registerContentObserver(
                                            CalendarContract.CONTENT_URI, true, candidate
                                        )
                                        observer = candidate
                                    } catch (e: SecurityException) {
                                        candidate.close()
                                    }
                                }
                            }
                        }
                        AutoFollowWork.ensure(app, AutoRuntimeTrace.create(origin))
                        // Only request a read when becoming eligible
                        if (!wasEligible) request(app, origin)
                    } else {
                        withContext(Dispatchers.Main) {
                            observer?.let { app.contentResolver.unregisterContentObserver(it); it.close() }
                            observer = null
                        }
                        AutoFollowWork.cancel(app)
                        // Invalidation follows only when an enabled consent meets disabled
                        // settings, a generation mismatch or missing permission. Losing
                        // eligibility only because no events exist leaves the store intact;
                        // consent followGeneration 3 against settings generation 4 invalidates.
                        if (consent != null && consent.enabled) {
                            val trusted = settings != null && settings.enabled &&
                                consent.followGeneration == settings.generation &&
                                permission(app)
                            if (!trusted) CalendarAutoStore(db, app.packageName).invalidate()
                        }
                    }
                    // Updated after every emission, so a read is requested only on the transition
                    // into eligibility.
                    wasEligible = allowed && hasEvents
                }
        }
    }

    fun request(context: Context, origin: AutoTraceOrigin = AutoTraceOrigin.USER_CONSENT) {
        if (!CalendarAutoRuntimeGate.available(context)) return
        scope.launch {
            val trace = AutoRuntimeTrace.create(origin)
            val db = RegisteredEventDatabase.getInstance(context)
            if (!permission(context)) {
                withContext(Dispatchers.Main) {
                    observer?.let { context.contentResolver.unregisterContentObserver(it); it.close() }
                    observer = null
                }
                CalendarAutoStore(db, context.packageName).invalidate()
                AutoFollowWork.cancel(context)
                return@launch
            }
            val accepted = CalendarAutoStore(db, context.packageName, trace).request(true, now = System.currentTimeMillis())
            // A drain job is enqueued only when the store accepted the request.
            if (accepted) AutoFollowWork.drain(context, trace)
        }
    }

    fun resume(context: Context) {
        if (!CalendarAutoRuntimeGate.available(context)) return
        CalendarUriTriggerJob.launchReconcile(context)
        scope.launch {
            val db = RegisteredEventDatabase.getInstance(context)
            if (!permission(context)) {
                withContext(Dispatchers.Main) {
                    observer?.let { context.contentResolver.unregisterContentObserver(it); it.close() }
                    observer = null
                }
                CalendarAutoStore(db, context.packageName).invalidate()
                AutoFollowWork.cancel(context)
                return@launch
            }
            // Throttle resume-triggered reads to at most one per minute
            if (SystemClock.elapsedRealtime() - lastResume >= 60_000L || lastResume == 0L) {
                // A lastResume of 0 lets the first resume through even within a minute of boot;
                // with the last read at 100_000 ms, a resume at 150_000 is skipped.
                lastResume = SystemClock.elapsedRealtime()
                request(context, AutoTraceOrigin.ACTIVITY_RESUME)
            }
        }
    }

    private var lastResume = 0L

    fun permission(c: Context): Boolean =
        c.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
}
