/*
 * Reacts to boot, package replacement and exact-alarm permission changes by running alarm recovery
 * on an IO coroutine, keeping the broadcast alive until recovery ends.
 */
package com.example.yobirin

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BootCompletedReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val actions = setOf(
      Intent.ACTION_BOOT_COMPLETED,
      Intent.ACTION_MY_PACKAGE_REPLACED,
      AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED
    )
    if(intent.action !in actions) return
    // goAsync keeps the broadcast pending; finish in the finally block releases it even if
    // recovery throws.
    val result = goAsync()
    CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
      try { AlarmRecovery.run(context.applicationContext, intent.action == Intent.ACTION_BOOT_COMPLETED) } finally { result.finish() }
    }
  }
}
