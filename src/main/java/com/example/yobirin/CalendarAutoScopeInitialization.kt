/*
 * Decides whether a registered event should get a calendar scope session automatically, and
 * creates one when it should. load builds the eligibility context from the database and passes it
 * to ensure. ensure asks proposed for a candidate session, inserts it only if absent, then rereads
 * the stored row so the returned context carries the persisted scope. When nothing is proposed,
 * the context comes back unchanged.
 */
package com.example.yobirin

object CalendarAutoScopeInitialization {
    // Returns the scope session to create when the event is eligible for automatic
    // initialization and no scope, head or job exists yet; null otherwise.
    fun proposed(
        c: AutoEligibilityContext,
        execution: CalendarAutoConsent?
    ): CalendarScopeSession? {
        // An existing scope, head or job, a duplicate source, a disabled event, alarm progress
        // other than "PENDING", a non-null gate result or refused consent each stop
        // initialization.
        if (c.scope != null || c.head != null || c.job != null ||
            c.duplicateSource ||
            !c.event.isEnabled ||
            c.event.alarmProgress != "PENDING" ||
            AutoApplicationPolicy.gate(c) != null ||
            !AutoExecutionPolicy.consentAllowed(execution, c.follow)
        ) return null
        val baseline = c.baseline ?: return null
        if (!CalendarUpdatePreparationPolicy.baselineEligible(baseline, c.event)) {
            return null
        }
        return CalendarScopeSession(c.event.calendarId)
    }

    suspend fun ensure(
        c: AutoEligibilityContext,
        execution: CalendarAutoConsent?,
        insertIfAbsent: suspend (CalendarScopeSession) -> Unit,
        read: suspend (Long) -> CalendarScopeSession?
    ): AutoEligibilityContext {
        val proposed = proposed(c, execution) ?: return c
        insertIfAbsent(proposed)
        // insertIfAbsent may keep a row that is already stored, so the scope is reread by calendar
        // id rather than taken from the proposed object.
        return c.copy(scope = read(proposed.calendarId))
    }

    suspend fun load(
        db: RegisteredEventDatabase,
        id: String,
        packageName: String,
        permission: Boolean,
        snoozeEnabled: Boolean
    ): AutoEligibilityContext? {
        val loaded = AutoEligibilityContext.load(
            db,
            id,
            packageName,
            permission,
            snoozeEnabled
        ) ?: return null
        // Execution consent is read once here and used for the whole eligibility check.
        return ensure(
            loaded,
            db.calendarAutoDao().executionConsent(),
            { session -> db.calendarUpdateDao().insertScopeIfAbsent(session) },
            db.calendarUpdateDao()::scope
        )
    }
}
