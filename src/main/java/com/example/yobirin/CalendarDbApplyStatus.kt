/*
 * Enumerates three outcome states: applied, already committed, or deferred.
 */
package com.example.yobirin

enum class CalendarDbApplyStatus { APPLIED, ALREADY_COMMITTED, DEFERRED }
