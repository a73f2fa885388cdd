/*
 * Outcome categories that CalendarChangeEngine assigns to each decision.
 */
package com.example.yobirin

enum class CalendarChangeKind {
    UNCHANGED,
    UPDATED,
    DELETED,
    DEFERRED,
}
