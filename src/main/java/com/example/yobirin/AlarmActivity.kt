/*
 * Shows a full-screen alarm for one message parsed from the launching intent, and checks every
 * second whether that alarm is still ringing. The request flow holds the current message, and
 * collectLatest restarts the polling loop whenever onNewIntent replaces it, so only the newest
 * message is polled. The loop and act write the Compose state fields that the UI reads.
 * Lock-screen and screen-on flags start off, are turned on the first time a ringing delivery is
 * found, and are cleared again before the activity finishes.
 */
package com.example.yobirin

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest

class AlarmActivity : AppCompatActivity() {
    /**
     * Holds the parsed message; a null message skips the lookup, so the first poll finishes the
     * activity.
     */
    private val request = MutableStateFlow<AlarmMessage?>(null)
    /**
     * Stays null until a poll finds a ringing delivery, and nothing is drawn inside the Surface
     * while it is null.
     */
    internal var ringing by mutableStateOf<AcceptedAlarmDelivery?>(null)
    internal var snoozeEnabled by mutableStateOf(false)
    internal var busy by mutableStateOf(false)
    internal var actionFailed by mutableStateOf(false)
    /**
     * Elapsed-realtime stamp of the last action sent, used for the five-second timeout, so
     * wall-clock changes do not affect it.
     */
    private var actionStarted = 0L
    /**
     * Makes sure the wake and lock-screen flags are added only the first time a ringing delivery
     * is found.
     */
    private var showingAlarm = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both flags stay off until a poll confirms the alarm is ringing, so an intent for an
        // alarm that has already stopped does not wake the screen or show over the lock screen.
        setShowWhenLocked(false)
        setTurnScreenOn(false)
        request.value = AlarmMessageParser.parse(intent.dataString, intent.action)
        setContent {
            AppLanguageContent(this@AlarmActivity) {
                val context = LocalContext.current
                YobirinTheme {
                    Surface(modifier = Modifier.fillMaxSize()) {
                        ringing?.let { value ->
                            Column(
                                modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing).padding(20.dp),
                                verticalArrangement = Arrangement.spacedBy(16.dp),
                            ) {
                                Column(
                                    modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                                    verticalArrangement = Arrangement.spacedBy(16.dp),
                                ) {
                                    Text(
                                        text = stringResource(R.string.full_screen_alarm_title),
                                        style = MaterialTheme.typography.titleLarge,
                                        color = MaterialTheme.colorScheme.primary,
                                    )
                                    // A blank title falls back to the untitled-event string and is
                                    // cut to four lines.
                                    Text(
                                        text = value.event.title.ifBlank { stringResource(R.string.untitled_event) },
                                        style = MaterialTheme.typography.headlineMedium,
                                        maxLines = 4,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    Text(
                                        text = value.event.toCalendarEvent().displayDateTime(context),
                                        style = MaterialTheme.typography.titleLarge,
                                    )
                                }
                                // Disabled while busy, so an action is not sent again until the
                                // pending one takes effect or times out.
                                Button(
                                    onClick = { act("stop_alarm") },
                                    enabled = !busy,
                                    modifier = Modifier.fillMaxWidth().heightIn(min = 72.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = Color(0xFF9D3035),
                                        contentColor = Color.White,
                                    ),
                                ) { Text(stringResource(R.string.stop_alarm), maxLines = 1) }
                                // snoozeEnabled is read from AppSettings on every poll, so a
                                // settings change shows or hides this button within about a
                                // second.
                                if (snoozeEnabled) {
                                    OutlinedButton(
                                        onClick = { act("snooze_alarm") },
                                        enabled = !busy,
                                        modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp),
                                    ) { Text(stringResource(R.string.snooze_alarm), maxLines = 1, overflow = TextOverflow.Ellipsis) }
                                }
                                if (actionFailed) {
                                    Text(stringResource(R.string.full_screen_alarm_action_failed), color = MaterialTheme.colorScheme.error)
                                }
                            }
                        }
                    }
                }
            }
        }
        lifecycleScope.launch {
            request.collectLatest { message ->
                ringing = null
                val reception = AlarmReception(RoomAlarmReceptionStore(RegisteredEventDatabase.getInstance(this@AlarmActivity)))
                // Poll the alarm state every second; close the screen once it is no longer ringing.
                while (isActive) {
                    // Cancellation is rethrown so collectLatest can stop this loop. Any other
                    // failure becomes null, which closes the screen just like an alarm that has
                    // stopped ringing.
                    val value = try {
                        withContext(Dispatchers.IO) { message?.let { reception.currentRinging(it, System.currentTimeMillis()) } }
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        null
                    }
                    // Null covers a missing message, an alarm that is no longer ringing, and a
                    // failed lookup; the flags are cleared before finishing.
                    if (value == null) {
                        setShowWhenLocked(false)
                        setTurnScreenOn(false)
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        finish()
                        break
                    }
                    // A successful action is only seen through this poll. busy stays true until
                    // the delivery stops ringing or the timeout below fires.
                    ringing = value
                    snoozeEnabled = AppSettings.isSnoozeEnabled(this@AlarmActivity)
                    if (!showingAlarm) {
                        setTurnScreenOn(true)
                        setShowWhenLocked(true)
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        showingAlarm = true
                    }
                    // An action that has not taken effect within five seconds is reported as failed.
                    if (busy && SystemClock.elapsedRealtime() - actionStarted >= 5_000) {
                        busy = false
                        actionFailed = true
                    }
                    delay(1_000)
                }
            }
        }
    }

    /**
     * Resets the per-alarm UI state and publishes the new message, which restarts the polling
     * loop. The window flags and showingAlarm are left as they are, and the next poll clears the
     * flags if nothing is ringing.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        ringing = null
        busy = false
        actionFailed = false
        request.value = AlarmMessageParser.parse(intent.dataString, intent.action)
    }

    /**
     * Does nothing when no delivery is shown or an action is already pending. It otherwise sends
     * the action PendingIntent built from the delivery's plan and the operation name. A cancelled
     * intent or a SecurityException is reported as failed at once instead of waiting for the
     * timeout.
     */
    private fun act(operation: String) {
        val value = ringing ?: return
        if (busy) return
        busy = true
        actionFailed = false
        actionStarted = SystemClock.elapsedRealtime()
        try {
            AlarmActionIntents.forPlan(this, value.plan, operation).send()
        } catch (_: PendingIntent.CanceledException) {
            busy = false
            actionFailed = true
        } catch (_: SecurityException) {
            busy = false
            actionFailed = true
        }
    }
}
