/*
 * Turns the selected calendar events into stored registered events with baselines, schedules
 * reminders for the rows actually inserted, and then either resets the import state or sets an
 * info message. Expired rows are purged first, events are converted with one registration
 * timestamp, baselines are captured on the IO dispatcher, and expiry is checked again afterwards.
 */
package com.example.yobirin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun registerImportedEvents(
    eventDao: RegisteredEventDao,
    context: Context,
    calendarEvents: MutableState<List<CalendarEvent>>,
    selectedEventIds: MutableState<Set<EventIdentity>>,
    hasSearched: MutableState<Boolean>,
    showImportScreen: MutableState<Boolean>,
    registrationInfoMessage: MutableState<String?>
) {
    // One timestamp drives both the purge and the conversion, so both steps judge expiry against
    // the same instant.
    val registrationTime = System.currentTimeMillis()
    eventDao.deleteExpired(registrationTime)

    // Only events whose identity is in the selection are kept, and mapNotNull drops any for which
    // toRegisteredEvent returns null at registrationTime.
    val eventsToRegister = calendarEvents.value.filter { event ->
        event.identity in selectedEventIds.value
    }.mapNotNull { event ->
        event.toRegisteredEvent(registrationTime)
    }
    // Drop events that expired while the calendar entries were being read
    val registeredWithBaselines = withContext(Dispatchers.IO) {
        captureRegistrationBaselines(context, eventsToRegister)
    }.filter { (event, _) ->
        event.toCalendarEvent().toRegisteredEvent(System.currentTimeMillis()) != null
    }
    // Events and baselines keep the same order, so the two lists passed to insertAllWithBaselines
    // pair up by index, and zip below relies on the ids following that order too.
    val registered = registeredWithBaselines.map { (event, _) -> event }
    // With nothing left to register, the DAO is not called and the empty id list leads to the
    // message branch below.
    val insertedIds = if (registered.isEmpty()) {
        emptyList()
    } else {
        eventDao.insertAllWithBaselines(
            registered,
            registeredWithBaselines.map { (_, baseline) -> baseline }
        )
    }
    // An id of -1 marks a row that was not inserted
    val insertedEvents = registered.zip(insertedIds)
        .filter { (_, insertedId) -> insertedId != -1L }
        .map { (event, _) -> event }

    // Events whose insert returned -1 are not scheduled.
    if (insertedEvents.isNotEmpty()) {
        ReminderScheduler.scheduleAll(context, insertedEvents)
    }

    val insertedCount = insertedEvents.size
    // Any successful insert clears the results and selection and closes the import screen.
    if (insertedCount > 0) {
        calendarEvents.value = emptyList()
        selectedEventIds.value = emptySet()
        hasSearched.value = false
        showImportScreen.value = false
    } else {
        // An empty registered list, such as when every selected event expired, gives the expired
        // message; three registered events that all got id -1 give the already-registered message.
        registrationInfoMessage.value = context.getString(
            if (registered.isEmpty()) {
                R.string.events_expired_before_registration
            } else {
                R.string.events_already_registered
            }
        )
    }
}
