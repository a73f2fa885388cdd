/*
 * Records a diagnostics event, swallowing any Exception the sink throws so tracing cannot fail
 * callers.
 */
package com.example.yobirin

fun CalendarAutoDiagnostics.trace(event: AutoTraceEvent) { try { record(event) } catch (e: Exception) {} }
