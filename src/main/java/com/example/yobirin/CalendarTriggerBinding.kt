/*
 * Records the four generation numbers a calendar trigger was built against: follow settings, read
 * consent, eligibility consent and execution consent. from() builds one only when there are
 * events, the auto-follow policy allows it, each consent is present with its expected id,
 * eligibility and execution are enabled, and both were granted under the current follow
 * generation.
 */
package com.example.yobirin

data class CalendarTriggerBinding(
    val follow: Long,
    val read: Long,
    val eligibility: Long,
    val execution: Long,
) {
    /**
     * Returns null when any condition fails; the && chain short-circuits, so each consent's fields
     * are read only after its null check has passed.
     */
    companion object {
        // Consent ids: 0 = read, 1 = eligibility, 2 = execution.
        fun from(
            packageName: String,
            follow: CalendarFollowSettings?,
            read: CalendarAutoConsent?,
            eligibility: CalendarAutoConsent?,
            execution: CalendarAutoConsent?,
            permission: Boolean,
            hasEvents: Boolean,
        ): CalendarTriggerBinding? =
            if (hasEvents &&
                AutoFollowPolicy.allowed(packageName, follow, read, permission) &&
                read != null && read.id == 0 &&
                eligibility != null && eligibility.id == 1 &&
                execution != null && execution.id == 2 &&
                eligibility.enabled && execution.enabled &&
                eligibility.followGeneration == follow!!.generation &&
                execution.followGeneration == follow.generation
            ) CalendarTriggerBinding(
                follow.generation, read.generation, eligibility.generation, execution.generation,
            ) else null
    }
}
