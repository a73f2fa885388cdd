/*
 * Summarizes sound or vibration flags across events and decides whether an edit changes
 * reservation-relevant fields.
 */
package com.example.yobirin

object BulkEventPolicy {
  fun outputState(events: List<RegisteredEvent>, sound: Boolean): BulkOutputState {
    // All-day events are skipped, so a list holding only all-day events yields EMPTY.
    val flags = events.filterNot { it.isAllDay }.map { if (sound) it.soundEnabled else it.vibrationEnabled }
    return when {
      flags.isEmpty() -> BulkOutputState.EMPTY
      flags.all { it } -> BulkOutputState.ON
      flags.none { it } -> BulkOutputState.OFF
      else -> BulkOutputState.MIXED
    }
  }
  // Output flags are cleared so that only the fields relevant to reservations are compared.
  fun reservationInputs(events: List<RegisteredEvent>): List<RegisteredEvent> = events.map { event ->
    event.copy(soundEnabled = false, vibrationEnabled = false)
  }
  /**
   * A null previous becomes an empty list, which never equals the one-element current list, so new
   * events always return true.
   */
  fun requiresReservationUpdate(previous: RegisteredEvent?, current: RegisteredEvent): Boolean =
    reservationInputs(listOfNotNull(previous)) != reservationInputs(listOf(current))
}
