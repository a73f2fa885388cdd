package com.example.yobirin

import android.content.Context

suspend fun applyRegisteredEvent(
    dao: RegisteredEventDao,
    event: RegisteredEvent,
    enabled: Boolean,
    context: Context,
) {
    dao.setEnabledByRegistrationId(event.registrationId, enabled)
    if (enabled) {
        // The passed event may still carry the old flags, so both are forced true here.
        ReminderScheduler.scheduleEvent(context, event.copy(dayBeforeEnabled = true, alarmEnabled = true))
    } else {
        ReminderScheduler.cancelEvent(context, event)
    }
}
