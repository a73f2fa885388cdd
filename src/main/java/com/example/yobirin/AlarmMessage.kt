/*
 * Models the three shapes a parsed alarm URI can take as a sealed hierarchy, so `when` over an
 * AlarmMessage can be exhaustive.
 */
package com.example.yobirin

sealed interface AlarmMessage {
    /**
     * The `isAction` flag says whether `operation` is one of the parser's operations rather than a
     * reminder type.
     */
    data class Legacy(val key: EventIdentity, val operation: String, val isAction: Boolean) : AlarmMessage
    data class Reminder(
        val registrationId: String,
        val type: String,
        val revision: Long,
        val triggerAtMillis: Long,
        val planId: String,
    ) : AlarmMessage

    data class Action(
        val registrationId: String,
        val revision: Long,
        val planId: String,
        val operation: String,
    ) : AlarmMessage
}
