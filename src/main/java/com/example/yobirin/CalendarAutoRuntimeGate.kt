/*
 * Reports whether automatic calendar components are enabled for this package; execution
 * additionally requires the apply-execution resource flag.
 */
package com.example.yobirin

import android.content.Context

object CalendarAutoRuntimeGate {
    fun available(context: Context) =
        CalendarFollowBuildPolicy.automatic(
            context.packageName,
            context.resources.getBoolean(R.bool.calendar_auto_components_enabled),
            true,
        )
    fun execution(context: Context) = available(context) &&
        context.resources.getBoolean(R.bool.calendar_auto_apply_execution_available)
}
