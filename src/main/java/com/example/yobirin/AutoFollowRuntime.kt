package com.example.yobirin

import androidx.work.ListenableWorker

/**
 * Only results equal to success() or retry() with empty output match; everything else, including a
 * success carrying output, reports FAILURE.
 */
internal fun traceResult(result: ListenableWorker.Result): String = when {
    result == ListenableWorker.Result.success() -> "SUCCESS"
    result == ListenableWorker.Result.retry() -> "RETRY"
    else -> "FAILURE"
}
