/*
 * Wraps a ManualCalendarProvider as a function that hands each RegisteredEvent to its read method.
 */
package com.example.yobirin

private class ForRuntimeReader(private val provider: ManualCalendarProvider) : (RegisteredEvent) -> CalendarIdentityObservation {
    override fun invoke(event: RegisteredEvent): CalendarIdentityObservation = provider.read(event)
}
