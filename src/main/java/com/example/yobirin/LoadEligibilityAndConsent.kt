package com.example.yobirin

private suspend fun CalendarAutoApplication.loadEligibilityAndConsent(binding: AutoApplicationBinding)
    : Pair<AutoEligibilityContext, CalendarAutoConsent> {
    // A missing registration holds the application; nothing is read past this point.
    val context =
        AutoEligibilityContext.load(db, binding.registrationId, packageName, permission(), snoozeEnabled())
            ?: throw CalendarApplicationHold("REGISTRATION_MISSING")
    val consent = db.calendarAutoDao().executionConsent()
    // Consent is judged against the registration's follow setting, not just the enabled flag.
    if (!AutoExecutionPolicy.consentAllowed(consent, context.follow)) {
        throw CalendarApplicationHold("EXECUTION_CONSENT_REQUIRED")
    }
    return context to consent
}
