/*
 * Binds an edit callback to one event as a no-argument function.
 */
package com.example.yobirin

internal class EditEventAction(
    private val onEditEvent: (RegisteredEvent) -> Unit,
    private val event: RegisteredEvent
) : () -> Unit {
    override fun invoke() = onEditEvent(event)
}
