/*
 * Holds a fixed calendar job id and bounds for work ids.
 */
package com.example.yobirin

object CalendarRuntimeJobIds {
    const val CALENDAR_URI = 2026102201
    const val WORK_MIN = 0
    const val WORK_MAX = 1_999_999_999
}
