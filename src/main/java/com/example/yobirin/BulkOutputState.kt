/*
 * Summary of one output flag across timed events, including the no-events case.
 */
package com.example.yobirin

enum class BulkOutputState { ON, OFF, MIXED, EMPTY }
