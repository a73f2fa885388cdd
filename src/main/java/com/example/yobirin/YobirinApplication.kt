/*
 * Starts the app's automatic runtime and gives WorkManager a configuration that keeps its
 * JobScheduler job IDs between CalendarRuntimeJobIds.WORK_MIN and WORK_MAX. On creation, it starts
 * WorkManager first. Then it records APP_START and APP_READY trace stages around
 * AutoFollowRuntime.start. Finally it registers itself for activity callbacks, so each activity
 * resume calls AutoFollowRuntime.resume.
 */
package com.example.yobirin

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import androidx.work.WorkManager

class YobirinApplication : Application(), Application.ActivityLifecycleCallbacks, Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setJobSchedulerJobIdRange(CalendarRuntimeJobIds.WORK_MIN, CalendarRuntimeJobIds.WORK_MAX)
            .build()

    override fun onCreate() {
        super.onCreate()
        // If the gate refuses, the callbacks are never registered, so resume never runs either.
        if (!CalendarAutoRuntimeGate.available(this)) return

        // Ensure WorkManager is initialized with the provider's Configuration.
        WorkManager.getInstance(this)

        val trace = AutoRuntimeTrace.create(AutoTraceOrigin.APP_INIT)
        trace.lifecycle(LabTraceStage.APP_START)
        AutoFollowRuntime.start(this)
        trace.lifecycle(LabTraceStage.APP_READY)

        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        AutoFollowRuntime.resume(this)
    }

    override fun onActivityCreated(activity: Activity, state: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
