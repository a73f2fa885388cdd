/*
 * Each start command, sent through refresh, cancels the previous refresh job and re-reads on IO
 * the ringing events that still have a live control plan. Back on the main thread, it turns sound
 * and vibration on or off to match. The MediaPlayer and the vibrating flag are the only output
 * state, and the start and stop helpers return early when already in that state, so repeated
 * refreshes don't restart playback. A placeholder foreground notification is posted before the
 * read and replaced once the events are known.
 */
package com.example.yobirin

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.IBinder
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Plays the alarm sound and vibrates while ringing events ask for it; stops itself otherwise.
 */
class AlarmPlaybackService : Service() {
    /**
     * Main-dispatcher scope, so refresh results and every MediaPlayer and vibrator call run on the
     * main thread one at a time; cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Only the newest start command's refresh is kept; an earlier one still reading is cancelled
     * when the next arrives.
     */
    private var refreshJob: Job? = null
    /**
     * Assigned only after prepare and start succeed, so startSound treats non-null as already
     * playing.
     */
    private var player: MediaPlayer? = null
    /**
     * Records that this service started the waveform, so refreshes don't restart it and
     * stopVibration only cancels what was started.
     */
    private var vibrating = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // startForegroundService needs startForeground soon, so it comes before the database read.
        startForeground(ReminderScheduler.SERVICE_NOTIFICATION_ID, AlarmNotifications.foregroundNotification(this, emptyList()))
        refreshJob?.cancel()
        refreshJob = scope.launch {
            // Yields the ringing events plus a map from registrationId to each one's live plan;
            // e.g. A with one live plan and B with two plans gives events [A] and a map holding
            // only A's plan.
            val (events, controlPlans) = try {
                withContext(Dispatchers.IO) {
                    val dao = RegisteredEventDatabase.getInstance(this@AlarmPlaybackService).registeredEventDao()
                    val now = System.currentTimeMillis()
                    // Only events whose single control plan is still live, as in AlarmRecovery.restoreRinging.
                    val ringing = dao.getRingingEvents().mapNotNull { event ->
                        dao.getRingingControlPlans(event.registrationId).singleOrNull()
                            ?.takeIf { FullScreenAlarmPolicy.current(event, it, now) }?.let { event to it }
                    }
                    ringing.map { it.first } to ringing.associate { it.first.registrationId to it.second }
                }
            } catch (e: CancellationException) {
                // Cancellation from a newer refresh or from onDestroy is rethrown so it ends the
                // job instead of being logged as an unreadable database.
                throw e
            } catch (e: Exception) {
                Log.w("YobirinAlarm", "Ringing events unreadable", e)
                // An unreadable database counts as nothing ringing, which stops output and the
                // service below.
                emptyList<RegisteredEvent>() to emptyMap<String, AlarmReservationPlan>()
            }
            val sound = events.any { it.soundEnabled }
            val vibration = events.any { it.vibrationEnabled }
            // Reached both when the read failed and when every ringing event has sound and
            // vibration off.
            if (!sound && !vibration) {
                stopOutput()
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
                return@launch
            }
            // Replaces the empty placeholder with a notification built from the actual events and
            // their plans.
            startForeground(
                ReminderScheduler.SERVICE_NOTIFICATION_ID,
                AlarmNotifications.foregroundNotification(this@AlarmPlaybackService, events, controlPlans)
            )
            // Each output follows its own flag; e.g. a single event with sound off and vibration
            // on leaves only vibration running.
            if (sound) startSound() else stopSound()
            if (vibration) startVibration() else stopVibration()
        }
        // START_NOT_STICKY means the system won't recreate a killed service; it runs again only
        // when refresh starts it.
        return START_NOT_STICKY
    }

    private fun startSound() {
        if (player != null) return
        val uri = AppSettings.alarmSoundUriForPlayback(this) ?: return
        player = try {
            MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                setDataSource(this@AlarmPlaybackService, uri)
                isLooping = true
                // prepare is synchronous, so start runs only on a ready source; any failure leaves
                // player null and the next refresh tries again.
                prepare()
                start()
            }
        } catch (e: Exception) {
            Log.w("YobirinAlarm", "Alarm sound could not be played", e)
            null
        }
    }

    private fun stopSound() {
        player?.let {
            // stop can throw in some player states, so it is wrapped while release still always
            // runs.
            runCatching { it.stop() }
            it.release()
        }
        player = null
    }

    private fun vibrator(): Vibrator? = getSystemService(Vibrator::class.java)

    private fun startVibration() {
        if (vibrating) return
        val vibrator = vibrator() ?: return
        // Repeats from index 0 until cancelled.
        vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 800, 600), 0))
        vibrating = true
    }

    private fun stopVibration() {
        if (vibrating) vibrator()?.cancel()
        vibrating = false
    }

    private fun stopOutput() {
        stopSound()
        stopVibration()
    }

    override fun onDestroy() {
        // The scope is cancelled before output stops, so a pending refresh can't turn sound or
        // vibration back on after teardown.
        scope.cancel()
        stopOutput()
        super.onDestroy()
    }

    companion object {
        /**
         * Starts or updates the service. It must not take AlarmOutputGate.mutex: callers hold it.
         */
        fun refresh(context: Context) {
            // onStartCommand ignores the intent's contents and re-reads all state, so every start
            // acts as a full refresh.
            AlarmServiceStart.attempt {
                context.startForegroundService(
                    Intent(context, AlarmPlaybackService::class.java)
                        .setAction(ReminderScheduler.ACTION_REFRESH_SERVICE)
                )
            }
        }
    }
}
