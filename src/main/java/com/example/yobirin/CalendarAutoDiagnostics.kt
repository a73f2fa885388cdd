/*
 * Defines a sink for automatic-application trace events, with a no-op default.
 */
package com.example.yobirin

interface CalendarAutoDiagnostics {
    fun record(event: AutoTraceEvent)
    companion object { val NONE = object : CalendarAutoDiagnostics { override fun record(event: AutoTraceEvent) = Unit } }
}
