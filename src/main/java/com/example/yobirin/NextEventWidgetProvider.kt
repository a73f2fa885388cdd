/*
 * Refreshes the next-event widgets on widget, boot, package-replaced, locale, time, timezone and
 * date broadcasts. goAsync keeps the broadcast open while updateAll runs on the shared coroutine
 * scope.
 */
package com.example.yobirin

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.launch

class NextEventWidgetProvider : AppWidgetProvider() {
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Other actions get only the default handling.
        if (intent.action !in refreshActions) return

        val pendingResult = goAsync()
        NextEventWidgetUpdates.scope.launch {
            try {
                // The application context is used because the work outlives this receiver call.
                NextEventWidgetUpdates.updateAll(context.applicationContext)
            } finally {
                // This runs in finally, so the broadcast is released even when the update throws.
                pendingResult.finish()
            }
        }
    }

    private companion object {
        val refreshActions = setOf(
            AppWidgetManager.ACTION_APPWIDGET_UPDATE,
            AppWidgetManager.ACTION_APPWIDGET_ENABLED,
            AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED,
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            Intent.ACTION_LOCALE_CHANGED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_DATE_CHANGED,
        )
    }
}
