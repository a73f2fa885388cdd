/*
 * Copies each emitted event list into Compose state and reschedules all reminders only when the
 * derived reservation inputs differ from the last scheduled ones.
 */
package com.example.yobirin

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ReservationInputsCollector(
    private val previousReservationInputs: Ref.ObjectRef<List<RegisteredEvent>>,
    private val context: Context,
    private val registeredEvents: MutableState<List<RegisteredEvent>>
) : FlowCollector<List<RegisteredEvent>> {
                override suspend fun emit(value: List<RegisteredEvent>) {
                    registeredEvents.value = value
                    // Reminders are rescheduled only when the reservation inputs change.
                    val reservationInputs = BulkEventPolicy.reservationInputs(value)
                    // The reference is updated only after scheduleAll returns, so if that call
                    // throws, the same inputs are scheduled again on the next emission.
                    if (reservationInputs != previousReservationInputs.element) {
                        ReminderScheduler.scheduleAll(context, value)
                        previousReservationInputs.element = reservationInputs
                    }
                }
            }
