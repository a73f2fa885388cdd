/*
 * Re-runs URI trigger job reconciliation after the device boots or the app package is replaced.
 * The work runs on the IO dispatcher and is capped at 8 seconds. The boot and replace cases are
 * tagged with different trace origins.
 */
package com.example.yobirin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class CalendarUriTriggerRestoreReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!CalendarAutoRuntimeGate.execution(context)) return
        if (intent.action !in setOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED)) return
        // goAsync keeps the broadcast alive after onReceive returns. result.finish in the finally
        // block releases it even when reconcile throws or the timeout cancels it.
        val result = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                withTimeout(8_000) {
                    val origin = if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
                        AutoTraceOrigin.URI_JOB_BOOT
                    } else {
                        AutoTraceOrigin.URI_JOB_RESTORE
                    }
                    CalendarUriTriggerJob.reconcile(context, origin)
                }
            } finally {
                result.finish()
            }
        }
    }
}
