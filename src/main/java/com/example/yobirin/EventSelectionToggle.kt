/*
 * Adapts a Boolean checked callback into a selection toggle for one event's identity.
 */
package com.example.yobirin

class EventSelectionToggle(
    private val onToggleSelection: (EventIdentity, Boolean) -> Unit,
    private val event: CalendarEvent
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) = onToggleSelection(event.identity, checked)
}
