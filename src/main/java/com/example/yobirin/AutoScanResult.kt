package com.example.yobirin

internal enum class AutoScanResult { IDLE, COMPLETE, MORE, RETRY, INVALIDATED }
