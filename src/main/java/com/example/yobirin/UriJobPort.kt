/*
 * Abstracts URI job control: read pending registration, schedule a binding, cancel.
 */
package com.example.yobirin

internal interface UriJobPort {
    fun pending(): UriJobRegistration?

    fun schedule(binding: CalendarTriggerBinding): Boolean

    fun cancel()
}
