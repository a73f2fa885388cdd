/*
 * Deletes the registration row, then cancels that event's scheduled reminders.
 */
package com.example.yobirin

import android.content.Context

suspend fun removeRegisteredEvent(
    dao: RegisteredEventDao,
    event: RegisteredEvent,
    context: Context,
) {
    dao.deleteByRegistrationId(event.registrationId)
    ReminderScheduler.cancelEvent(context, event)
}
