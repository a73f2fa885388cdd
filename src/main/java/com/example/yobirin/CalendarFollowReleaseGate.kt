/*
 * Feature gates: controls need a package supported by CalendarFollowBuildPolicy and the controls
 * resource flag. Applying to real registrations also needs the migrationtest package and the
 * manual-apply flag.
 */
package com.example.yobirin

import android.content.Context

object CalendarFollowReleaseGate {
    fun available(packageName: String, enabled: Boolean): Boolean =
        CalendarFollowBuildPolicy.supported(packageName) && enabled

    /**
     * Uses the running app's package name and its resource flag.
     */
    fun available(context: Context): Boolean = available(
        context.packageName,
        context.resources.getBoolean(R.bool.calendar_follow_controls_available)
    )

    /** migrationtest パッケージで、controls と手動適用の両方が有効な場合のみ実登録適用を許可する。 */
    fun applicationAvailable(context: Context): Boolean =
        context.packageName == "com.example.yobirin.migrationtest" &&
            available(context) &&
            context.resources.getBoolean(R.bool.calendar_manual_apply_available)
}
