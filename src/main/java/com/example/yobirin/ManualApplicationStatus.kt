/*
 * The three outcome states a manual change application can report.
 */
package com.example.yobirin

enum class ManualApplicationStatus { COMPLETE, DEFERRED, OS_PENDING }
