/*
 * Private suspending extension on CalendarAutoApplication whose empty body returns immediately.
 */
package com.example.yobirin

suspend private fun CalendarAutoApplication.forTestsEmptyAction() {
}
