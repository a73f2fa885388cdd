/*
 * Permission states: notifications and exact may be null, and both blocked flags default to false.
 */
package com.example.yobirin

data class AlarmStatusPermissions(
    val notifications: Boolean?,
    val exact: Boolean?,
    val dayBlocked: Boolean = false,
    val alarmBlocked: Boolean = false
)
