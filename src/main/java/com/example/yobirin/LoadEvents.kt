/*
 * Runs one calendar import for a given request id on the IO dispatcher and writes the outcome into
 * Compose state holders. Results and the loading flag are applied only while requestId still
 * equals activeLoadRequestId, so a caller that changes that id makes an older request's results
 * inert.
 */
package com.example.yobirin

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadEvents(
    requestId: Int,
    context: Context,
    startDate: MutableState<LocalDate>,
    endDate: MutableState<LocalDate>,
    activeLoadRequestId: MutableIntState,
    calendarEvents: MutableState<List<CalendarEvent>>,
    hasSearched: MutableState<Boolean>,
    permissionDenied: MutableState<Boolean>,
    loadFailure: MutableState<CalendarImportFailure?>,
    isLoading: MutableState<Boolean>
) {
    try {
        // The read goes through the content resolver, so it runs on Dispatchers.IO, and the when
        // branches on the two result kinds it can return.
        when (val importResult = withContext(Dispatchers.IO) {
            readCalendarEvents(context, startDate, endDate)
        }) {
            // Results of a superseded request are ignored
            is CalendarImportResult.Loaded ->
                if (requestId == activeLoadRequestId.intValue) {
                    calendarEvents.value = importResult.events
                    hasSearched.value = true
                }
            is CalendarImportResult.Failed -> {
                if (requestId == activeLoadRequestId.intValue) {
                    // A permission failure sets permissionDenied and leaves loadFailure untouched,
                    // so the two outcomes stay separate.
                    if (importResult.reason == CalendarImportFailure.PERMISSION) {
                        permissionDenied.value = true
                    } else {
                        loadFailure.value = importResult.reason
                    }
                }
            }
        }
    } catch (error: SecurityException) {
        // A SecurityException thrown during the read also counts as denied permission, and this
        // branch does not compare request ids.
        permissionDenied.value = true
    } catch (error: CancellationException) {
        // Cancellation is rethrown so it keeps propagating; otherwise the generic Exception
        // handler below would catch it and report a read failure.
        throw error
    } catch (error: Exception) {
        loadFailure.value = CalendarImportFailure.READ
    } finally {
        // Only the still-active request clears the loading flag, so a stale request that finishes
        // late cannot clear the flag for a newer one.
        if (requestId == activeLoadRequestId.intValue) {
            isLoading.value = false
        }
    }
}
