/*
 * Defines the four disposition values held by AutoApplicationDecision.disposition.
 */
package com.example.yobirin

enum class AutoApplicationDisposition { ELIGIBLE, REOBSERVE, USER_CONFIRMATION, FORBIDDEN }
