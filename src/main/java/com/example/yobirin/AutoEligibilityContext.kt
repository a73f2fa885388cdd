/*
 * Gathers the stored event, its update, alarm-plan, cleanup, follow and consent records for one
 * registration into a single value object. load returns null when no event has that registration
 * id, and copies the caller's permission and snooze flags in unchanged.
 */
package com.example.yobirin

data class AutoEligibilityContext(
    val packageName: String,
    val event: RegisteredEvent,
    val baseline: CalendarRegistrationBaseline?,
    val head: CalendarFollowHead?,
    val scope: CalendarScopeSession?,
    val job: CalendarUpdateJob?,
    val plans: List<AlarmReservationPlan>,
    val cutover: AlarmCutover?,
    val cleanupPending: Boolean,
    val duplicateSource: Boolean,
    val follow: CalendarFollowSettings?,
    val readConsent: CalendarAutoConsent?,
    val applicationConsent: CalendarAutoConsent?,
    val permission: Boolean,
    val snoozeEnabled: Boolean,
) {
    companion object {
        suspend fun load(
            db: RegisteredEventDatabase,
            id: String,
            packageName: String,
            permission: Boolean,
            snoozeEnabled: Boolean,
        ): AutoEligibilityContext? {
            val events = db.registeredEventDao()
            val updates = db.calendarUpdateDao()
            val auto = db.calendarAutoDao()
            val event = events.getByRegistrationId(id) ?: return null
            val baseline = events.getRegistrationBaseline(id)
            val head = updates.head(id)
            // The scope is looked up by the event's calendarId rather than by the registration id,
            // so it is shared by every event in that calendar.
            val scope = updates.scope(event.calendarId)
            val job = updates.job(id)
            // Sorted by planId so the list order does not depend on the order the DAO returns
            // rows.
            val plans = events.getReservationPlans(id).sortedBy { it.planId }
            val cutover = events.getCutover(id)
            val cleanup = events.getUnfinishedLegacyCleanup()
                .any { it.registrationId == id }
            // Set when the same calendar event is not registered exactly once.
            val duplicate = events.getAll()
                .count { it.calendarId == event.calendarId && it.eventId == event.eventId } != 1
            // Arguments are positional, so their order must match the constructor's; any of the
            // follow settings and both consents may be null.
            return AutoEligibilityContext(
                packageName, event, baseline, head, scope, job, plans, cutover, cleanup,
                duplicate, events.readFollowSettings(), auto.consent(),
                auto.applicationConsent(), permission, snoozeEnabled,
            )
        }
    }
}
