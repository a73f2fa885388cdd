/*
 * Keeps placed home screen widgets showing the next registered event, redrawing them when the
 * registered_events table changes or a caller asks. Change notices and direct calls both go
 * through request, which cancels any pending redraw and schedules a new one after a short delay on
 * a background scope, so a burst of changes renders once. updateAll holds a mutex while it reads
 * all events and lets NextEventWidgetPolicy pick what to show. It then formats the texts in the
 * app's chosen language and pushes the same views, each with its own tap intent, to every widget.
 */
package com.example.yobirin

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.LocaleList
import android.widget.RemoteViews

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.LocaleManagerCompat
import androidx.core.os.LocaleListCompat
import androidx.room.InvalidationTracker

import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Renders the next registered event into every placed home screen widget. */
object NextEventWidgetUpdates {
    /**
     * SupervisorJob keeps one failed render from cancelling later renders launched on this scope.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Makes renders run one at a time, so two updateAll calls never interleave their widget
     * writes.
     */
    private val rendering = Mutex()
    private var pendingUpdate: Job? = null

    /**
     * The observer keeps the application context rather than the context passed in.
     */
    fun observe(context: Context, database: RegisteredEventDatabase) {
        val applicationContext = context.applicationContext
        database.invalidationTracker.addObserver(object : InvalidationTracker.Observer("registered_events") {
            override fun onInvalidated(tables: Set<String>) = request(applicationContext)
        })
    }

    /**
     * Synchronized because pendingUpdate is read and replaced by callers that may be on different
     * threads, such as invalidation callbacks.
     */
    @Synchronized
    fun request(context: Context) {
        val applicationContext = context.applicationContext
        // With no widget placed, nothing is scheduled.
        if (ids(applicationContext).isEmpty()) return
        // A newer request replaces a pending one, so bursts of changes render once
        pendingUpdate?.cancel()
        pendingUpdate = scope.launch {
            // The 100 ms wait is the window in which a newer request can still cancel this one.
            delay(100)
            updateAll(applicationContext)
        }
    }

    private fun ids(context: Context) = AppWidgetManager.getInstance(context)
        .getAppWidgetIds(ComponentName(context, NextEventWidgetProvider::class.java))

    suspend fun updateAll(context: Context) {
        rendering.withLock {
            val widgetIds = ids(context)
            // Widgets may be removed between request and render, so the ids are read again under
            // the lock.
            if (widgetIds.isEmpty()) return
            val localizedContext = localized(context)
            val state = try {
                NextEventWidgetPolicy.select(
                    RegisteredEventDatabase.getInstance(context).registeredEventDao().getAll(),
                    System.currentTimeMillis(),
                    AppSettings.isSnoozeEnabled(context)
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled coroutine is not shown as a read
                // failure.
                throw e
            } catch (e: Exception) {
                // A failed read is shown as the read-failure message
                null
            }
            val event = state?.event
            val date = event?.let {
                val locale = localizedContext.resources.configuration.locales[0]
                // An all-day beginMillis is read as a UTC date, while timed events use the device
                // zone.
                val zone = if (it.isAllDay) ZoneOffset.UTC else ZoneId.systemDefault()
                DateTimeFormatter.ofPattern(if (it.isAllDay) "M/d" else "M/d HH:mm", locale)
                    .format(Instant.ofEpochMilli(it.beginMillis).atZone(zone)) +
                    if (it.isAllDay) " " + localizedContext.getString(R.string.widget_all_day) else ""
            } ?: localizedContext.getString(R.string.app_name)
            val title = event?.title ?: localizedContext.getString(
                when {
                    // A null state means the read failed, registrations without a shown event give
                    // the no-active text, and anything else gives the empty text.
                    state == null -> R.string.widget_read_failed
                    state.hasRegistrations -> R.string.widget_no_active
                    else -> R.string.widget_empty
                }
            )
            val timing = when {
                state == null || event == null -> ""
                // Ringing and snoozed progress win over the other labels, then alarm with
                // day-before, then alarm alone; without an alarm, all-day and timed events get
                // different day-before texts.
                state.alarm && event.alarmProgress == "RINGING" -> localizedContext.getString(R.string.widget_ringing)
                state.alarm && event.alarmProgress == "SNOOZED" -> localizedContext.getString(R.string.widget_snoozed)
                state.alarm && state.dayBefore -> localizedContext.getString(R.string.widget_both)
                state.alarm -> localizedContext.getString(R.string.widget_thirty)
                event.isAllDay -> localizedContext.getString(R.string.widget_day_before_nine)
                else -> localizedContext.getString(R.string.widget_day_before)
            }
            // An otherCount of 0 leaves the count line blank.
            val additional = if (state != null && state.otherCount > 0) {
                localizedContext.getString(R.string.widget_other_count, state.otherCount)
            } else ""
            widgetIds.forEach { widgetId ->
                val updateViews = RemoteViews(context.packageName, R.layout.next_event_widget)
                updateViews.setTextViewText(R.id.widget_heading, localizedContext.getString(R.string.widget_next_event))
                updateViews.setTextViewText(R.id.widget_date, date)
                updateViews.setTextViewText(R.id.widget_title, title)
                updateViews.setTextViewText(R.id.widget_timing, timing)
                updateViews.setTextViewText(R.id.widget_count, additional)
                // Screen readers get all five lines joined with spaces, including any blank ones.
                updateViews.setContentDescription(
                    R.id.widget_root,
                    listOf(localizedContext.getString(R.string.widget_next_event), date, title, timing, additional).joinToString(" ")
                )
                // Both the action and the request code carry the widget id, so each widget gets
                // its own PendingIntent and FLAG_UPDATE_CURRENT does not overwrite a shared one.
                val intent = Intent(context, MainActivity::class.java)
                    .setAction(context.packageName + ".OPEN_WIDGET." + widgetId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                updateViews.setOnClickPendingIntent(
                    R.id.widget_root,
                    PendingIntent.getActivity(
                        context,
                        widgetId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                AppWidgetManager.getInstance(context).updateAppWidget(widgetId, updateViews)
            }
        }
    }

    private fun localized(context: Context): Context {
        // A positive changeVersion selects the AppCompat locales; otherwise the locales stored
        // through LocaleManagerCompat are used.
        val locales = if (AppLanguages.changeVersion > 0) AppCompatDelegate.getApplicationLocales()
            else LocaleManagerCompat.getApplicationLocales(context)
        // An empty app locale list falls back to the system locales.
        val effectiveLocales = if (locales.isEmpty) LocaleManagerCompat.getSystemLocales(context) else locales
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocales(LocaleList.forLanguageTags(effectiveLocales.toLanguageTags()))
        // Only the strings come from this context; the views are built with the original context's
        // package.
        return context.createConfigurationContext(configuration)
    }
}
