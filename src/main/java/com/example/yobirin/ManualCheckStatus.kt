/*
 * The overall states a manual check report can carry.
 */
package com.example.yobirin

enum class ManualCheckStatus { READY, OFF, SETTINGS_CHANGED }
