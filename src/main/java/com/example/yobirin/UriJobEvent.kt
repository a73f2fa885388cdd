/*
 * Names eleven event kinds for URI job handling, CHECK through STOP.
 */
package com.example.yobirin

internal enum class UriJobEvent {
    CHECK,
    ARM,
    TRIGGER,
    START,
    HANDOFF,
    REARM,
    CANCEL,
    REJECT,
    COLLISION,
    ERROR,
    STOP
}
