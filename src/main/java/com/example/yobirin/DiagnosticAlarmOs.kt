/*
 * Wraps an AlarmOs with tracing. Each schedule, cancel and legacy cancel records a start event,
 * delegates to os, then records an end event in CalendarAutoDiagnostics.
 */
package com.example.yobirin

/**
 * Forwards every call to os and traces a start and an end stage around it.
 */
internal class DiagnosticAlarmOs(
    private val os: AlarmOs,
    private val diagnostics: CalendarAutoDiagnostics,
) : AlarmOs {
    /**
     * Plan events carry registrationId as target plus planId and scheduleRevision, so the start
     * and end of one plan can be matched.
     */
    private fun event(stage: AutoTraceStage, plan: AlarmReservationPlan) =
        AutoTraceEvent(stage, target = plan.registrationId, plan = plan.planId, revision = plan.scheduleRevision)

    override fun schedule(plan: AlarmReservationPlan) {
        diagnostics.trace(event(AutoTraceStage.OS_SCHEDULE_START, plan))
        // If the delegate throws, the end event is never traced, so a start with no end marks an
        // OS call that did not return.
        os.schedule(plan)
        diagnostics.trace(event(AutoTraceStage.OS_SCHEDULE_END, plan))
    }

    override fun cancel(plan: AlarmReservationPlan) {
        diagnostics.trace(event(AutoTraceStage.OS_CANCEL_START, plan))
        os.cancel(plan)
        diagnostics.trace(event(AutoTraceStage.OS_CANCEL_END, plan))
    }

    override fun cancelLegacy(cleanup: LegacyAlarmCleanup) {
        // A legacy cleanup has no plan, so only its registrationId is recorded.
        diagnostics.trace(AutoTraceEvent(AutoTraceStage.LEGACY_CANCEL_START, target = cleanup.registrationId))
        os.cancelLegacy(cleanup)
        diagnostics.trace(AutoTraceEvent(AutoTraceStage.LEGACY_CANCEL_END, target = cleanup.registrationId))
    }
}
