package com.example.yobirin

import android.os.Build

internal object AlarmServiceStart {
    /**
     * A refused start (SecurityException or IllegalStateException) returns false; any other
     * exception propagates.
     */
    fun attempt(start: () -> Unit): Boolean = try {
        start()
        true
    } catch (e: SecurityException) {
        false
    } catch (e: IllegalStateException) {
        false
    }

    // After a boot, playback is only started on SDK levels below 35.
    fun allowBootPlayback(sdk: Int, afterBoot: Boolean): Boolean =
        !afterBoot || sdk < Build.VERSION_CODES.VANILLA_ICE_CREAM
}
