/*
 * Keeps two user settings in a private SharedPreferences file: a snooze flag that defaults to on,
 * and an optional alarm sound URI, where no stored entry means the system default alarm. The
 * picker intent and setAlarmSoundUri are how the sound gets written. The display and playback
 * reads first check that the stored sound's content can be opened, and if it cannot, they remove
 * the entry so later reads fall back to the default.
 */
package com.example.yobirin

import android.content.Context
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri

object AppSettings {
    private const val PREFERENCES_NAME = "yobirin_settings"
    private const val KEY_SNOOZE_ENABLED = "snooze_enabled"
    private const val KEY_ALARM_SOUND_URI = "alarm_sound_uri"

    /**
     * Returns true while nothing has been stored, so snooze starts enabled.
     */
    fun isSnoozeEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_SNOOZE_ENABLED, true)

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after this sees the new value.
     */
    fun setSnoozeEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_SNOOZE_ENABLED, enabled)
            .apply()
    }

    /**
     * Preselects the stored sound, or the default alarm when none is stored, and hides the silent
     * entry so the user picks an actual sound.
     */
    fun createAlarmSoundPickerIntent(context: Context): Intent {
        val defaultAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        val selectedUri = getStoredAlarmSoundUri(context) ?: defaultAlarmUri
        return Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
            putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
            putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, context.getString(R.string.alarm_sound_picker_title))
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
            putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, defaultAlarmUri)
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
            putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, selectedUri)
        }
    }

    fun setAlarmSoundUri(context: Context, uri: Uri?) {
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        // Both null and a default-alarm URI clear the key, so a stored value is always a specific
        // sound and absence stands for the default.
        if (uri == null || RingtoneManager.isDefault(uri)) {
            preferences.edit().remove(KEY_ALARM_SOUND_URI).apply()
        } else {
            preferences.edit().putString(KEY_ALARM_SOUND_URI, uri.toString()).apply()
        }
    }

    /**
     * Returns the default name when nothing is stored, when the sound can't be opened, when no
     * ringtone or title is found, or when lookup throws; with repairUnavailable true, each failure
     * case also clears the stored sound.
     */
    fun alarmSoundDisplayName(context: Context, repairUnavailable: Boolean = true): String {
        val selectedUri = getStoredAlarmSoundUri(context)
        if (selectedUri == null) {
            return context.getString(R.string.default_alarm_sound)
        }
        if (!isAlarmSoundAvailable(context, selectedUri)) {
            if (repairUnavailable) {
                setAlarmSoundUri(context, null)
            }
            return context.getString(R.string.default_alarm_sound)
        }
        return try {
            RingtoneManager.getRingtone(context, selectedUri)?.getTitle(context)
                ?: context.getString(R.string.default_alarm_sound).also {
                    if (repairUnavailable) setAlarmSoundUri(context, null)
                }
        } catch (_: Exception) {
            if (repairUnavailable) {
                setAlarmSoundUri(context, null)
            }
            context.getString(R.string.default_alarm_sound)
        }
    }

    fun alarmSoundUriForPlayback(context: Context): Uri? {
        // Unlike the display name, this clears an unopenable stored sound unconditionally before
        // returning the default URI.
        val selectedUri = getStoredAlarmSoundUri(context) ?: return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        return if (isAlarmSoundAvailable(context, selectedUri)) {
            selectedUri
        } else {
            setAlarmSoundUri(context, null)
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        }
    }

    fun isAlarmSoundAvailable(context: Context, uri: Uri): Boolean {
        // Default URIs are accepted without trying to open them.
        if (RingtoneManager.isDefault(uri)) {
            return true
        }
        // The sound counts as available only if its content can actually be opened.
        return try {
            // A null descriptor counts as unavailable; use closes any descriptor that did open.
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { true } ?: false
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Returns null when no sound is stored, which the callers above treat as the default alarm.
     */
    private fun getStoredAlarmSoundUri(context: Context): Uri? =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(KEY_ALARM_SOUND_URI, null)
            ?.let(Uri::parse)
}
