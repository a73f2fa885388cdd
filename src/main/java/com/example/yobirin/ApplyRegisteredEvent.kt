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
        // The passed event may still carry the old flag, so enabled is forced true here.
        ReminderScheduler.scheduleEvent(context, event.copy(enabled = true))
    } else {
        ReminderScheduler.cancelEvent(context, event)
    }
}
