/*
 * Defines a tracing interface whose methods all default to no-ops, returning Unit or the same
 * instance, so an empty implementation records nothing and reports itself disabled. Instances come
 * from create, which forwards to a replaceable factory.
 */
package com.example.yobirin

internal interface AutoRuntimeTrace : CalendarAutoDiagnostics {
    override fun record(event: AutoTraceEvent) = Unit
    fun enqueue(name: String, proposed: String, actual: String? = null, status: String? = null) = Unit
    fun uriJob(event: UriJobEvent, binding: CalendarTriggerBinding?, stopReason: Int? = null, uriCount: Int? = null, containsCalendar: Boolean? = null) = Unit
    fun lifecycle(stage: LabTraceStage, result: String? = null) = Unit
    /**
     * Returning this keeps chained origin or snapshot calls on the no-op trace no-op.
     */
    fun origin(origin: AutoTraceOrigin): AutoRuntimeTrace = this
    fun snapshot(): AutoRuntimeTrace = this
    val enabled: Boolean get() = false

    companion object {
        private val None = object : AutoRuntimeTrace {}
        /**
         * Volatile so a factory swapped on one thread is seen by create on others; until swapped,
         * every call yields the shared None.
         */
        @Volatile
        var factory: (AutoTraceOrigin, String?, Int?, Boolean?) -> AutoRuntimeTrace = { _, _, _, _ -> None }
        fun create(origin: AutoTraceOrigin, workId: String? = null, attempt: Int? = null, tick: Boolean? = null): AutoRuntimeTrace = factory(origin, workId, attempt, tick)
    }
}
