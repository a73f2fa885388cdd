/*
 * Unchecked exception that holds a calendar application, carrying its reason code.
 */
package com.example.yobirin

internal class CalendarApplicationHold(val reason: String) : RuntimeException()
