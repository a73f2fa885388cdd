/*
 * Names the app, work and binding stages a lab trace can mark.
 */
package com.example.yobirin

internal enum class LabTraceStage { APP_START, APP_READY, WORK_START, WORK_END, ENQUEUE, WORK_BIND, BIND_UNAVAILABLE }
