package com.example.yobirin

/**
 * Same consent rule as loadEligibilityAndConsent, but against the stored follow settings rather
 * than one registration.
 */
internal suspend fun CalendarAutoApplication.executableCandidate(): Boolean = AutoExecutionPolicy.consentAllowed(
    db.calendarAutoDao().executionConsent(),
    db.registeredEventDao().readFollowSettings()
)
