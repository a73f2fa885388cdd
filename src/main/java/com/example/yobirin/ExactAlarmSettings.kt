/*
 * Builds the intent that opens this app's exact-alarm permission page.
 */
package com.example.yobirin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * Both actions get a package: URI with this app's name, so either page opens on this app.
 */
object ExactAlarmSettings {
    // The exact-alarm page exists from API 31; below it the app's own settings page stands in.
    fun intent(context: Context): Intent =
        Intent(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
            else Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        ).setData(Uri.fromParts("package", context.packageName, null))
}
