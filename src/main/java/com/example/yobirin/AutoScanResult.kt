/*
 * Enumerates five scan outcomes: idle, complete, more, retry and invalidated.
 */
package com.example.yobirin

enum class AutoScanResult { IDLE, COMPLETE, MORE, RETRY, INVALIDATED }
