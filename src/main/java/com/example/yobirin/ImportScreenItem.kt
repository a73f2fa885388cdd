/*
 * Renders the controls of a calendar import list as one lazy-list item: two date pickers, a load
 * button, an optional register button and stacked status messages. All state comes in through the
 * constructor, and every change goes back out through the callbacks. Apart from a remembered
 * settings launcher, the item keeps no state of its own. Error texts appear in a fixed order:
 * invalid range, then permission denied with a settings link, then load failure, then the
 * registration message.
 */
package com.example.yobirin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * Holds one render's screen state and callbacks; every field is a read-only val, so new state
 * needs a new instance.
 */
class ImportScreenItem(
    private val isLoading: Boolean,
    private val invalidRange: Boolean,
    private val onLoad: () -> Unit,
    private val hasSearched: Boolean,
    private val events: List<CalendarEvent>,
    private val selectedEvents: Set<EventIdentity>,
    private val onRegister: () -> Unit,
    private val permissionDenied: Boolean,
    private val context: Context,
    private val loadFailure: CalendarImportFailure?,
    private val registrationMessage: String?,
    private val startDate: LocalDate,
    private val onStartDateChange: (LocalDate) -> Unit,
    private val endDate: LocalDate,
    private val onEndDateChange: (LocalDate) -> Unit
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called inside a lazy list
     * item's content.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both fields have weight 1f, so the 8 dp gap is taken out first and the rest is split
            // evenly; a 328 dp row gives each field 160 dp.
            DateField(
                modifier = Modifier.weight(1f),
                context = context,
                date = startDate,
                labelResource = R.string.start_date,
                onDateSelected = onStartDateChange
            )
            // The two dates are never compared here; this item only reacts to the invalidRange
            // flag it is given.
            DateField(
                modifier = Modifier.weight(1f),
                context = context,
                date = endDate,
                labelResource = R.string.end_date,
                onDateSelected = onEndDateChange
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        Button(
            onClick = onLoad,
            enabled = !isLoading && !invalidRange,
            modifier = Modifier.fillMaxWidth()
        ) {
            // with() brings the label object into scope so its composable invoke runs as the
            // button content; its input is only isLoading.
            with(ImportLoadingButtonLabel(isLoading)) { invoke() }
        }
        // Hidden before the first search and when a search found nothing, so an empty result never
        // shows a register button.
        if (hasSearched && events.isNotEmpty()) {
            // Enabled only while at least one identity is selected; the label receives the whole
            // set to count.
            Button(
                onClick = onRegister,
                enabled = selectedEvents.isNotEmpty(),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
            ) {
                with(ImportSelectedCountLabel(selectedEvents)) { invoke() }
            }
        }
        // Each message is an independent if, so several can show at once, each padded 8 dp above.
        if (invalidRange) {
            Text(
                text = stringResource(R.string.invalid_date_range),
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
        if (permissionDenied) {
            Text(
                text = stringResource(R.string.calendar_permission_denied),
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(top = 8.dp)
            )
            // Keyed on context, so the same lambda survives recomposition and is rebuilt only when
            // the context changes.
            val settingsLauncher = remember(context) {
                {
                    // Opens this app's system details screen through a package: URI built from the
                    // context's package name, where its permissions can be changed.
                    context.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:${context.packageName}")
                        )
                    )
                }
            }
            TextButton(onClick = settingsLauncher) {
                Text(stringResource(R.string.calendar_permission_settings))
            }
        }
        // A null failure shows nothing; any failure other than INVALID_RESPONSE falls back to the
        // generic load-failed text.
        loadFailure?.let { failure ->
            Text(
                text = stringResource(
                    if (failure == CalendarImportFailure.INVALID_RESPONSE) {
                        R.string.calendar_provider_invalid
                    } else {
                        R.string.calendar_load_failed
                    }
                ),
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
        // Shown verbatim in the error colour, because the message arrives as a ready string rather
        // than a resource ID.
        registrationMessage?.let { message -> Text(
                text = message,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(top = 8.dp)
            ) }
    }
}
