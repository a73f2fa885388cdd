package com.example.yobirin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object ExactAlarmSettings {
    fun intent(context: Context): Intent =
        Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).setData(Uri.fromParts("package", context.packageName, null))
}
