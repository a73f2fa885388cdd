/*
 * Draws the app's top bar from three shared screen states, so the bar follows whichever flags the
 * rest of the app sets. The import flag outranks the settings flag, which outranks a non-null
 * editing event, and when none is set the main screen is assumed. The title, back button and
 * settings action all read the same flags, and the back button and settings icon are the only
 * controls here that change them.
 */
package com.example.yobirin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

@OptIn(ExperimentalMaterial3Api::class)
internal class YobirinAppTopBar(
    private val showImportScreen: MutableState<Boolean>,
    private val showSettingsScreen: MutableState<Boolean>,
    private val editingEvent: MutableState<RegisteredEvent?>,
    private val leaveImportScreen: () -> Unit
) {
    /**
     * As an operator invoke, an instance is called like a composable, as in topBar(); reading the
     * MutableState values here makes Compose redraw the bar when they change.
     */
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(
                            when {
                                // The order of the when branches sets precedence: if both the
                                // import and settings flags are true, the title is import_title.
                                showImportScreen.value -> R.string.import_title
                                showSettingsScreen.value -> R.string.settings
                                editingEvent.value != null -> R.string.edit_alarm
                                else -> R.string.app_name
                            }
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // This is the same main-screen test as in the actions block below, so the
                    // subtitle under the app name appears only on that screen.
                    if (!showImportScreen.value && !showSettingsScreen.value && editingEvent.value == null) {
                        // The subtitle is only shown on the main screen when there is enough room for it.
                        val configuration = LocalConfiguration.current
                        // For example, fontScale 1.3 at 360 dp shows the subtitle, while 1.31 or
                        // 359 dp hides it.
                        val showWideSubtitle = configuration.fontScale <= 1.3f &&
                            configuration.screenWidthDp >= 360
                        if (showWideSubtitle) {
                            Text(
                                text = stringResource(R.string.ui_calendar_alarm),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
            },
            navigationIcon = {
                if (showImportScreen.value || showSettingsScreen.value || editingEvent.value != null) {
                    // Back appears on every non-main screen and clears the highest-priority flag
                    // first, in the same order as the title.
                    TextButton(
                        onClick = {
                            when {
                                // Leaving import goes through the caller's callback instead of
                                // resetting the flag here.
                                showImportScreen.value -> leaveImportScreen()
                                showSettingsScreen.value -> showSettingsScreen.value = false
                                else -> editingEvent.value = null
                            }
                        }
                    ) { Text(stringResource(R.string.back)) }
                }
            },
            actions = {
                if (!showImportScreen.value && !showSettingsScreen.value && editingEvent.value == null) {
                    // Opening settings leaves editingEvent as it is; the icon only shows while it
                    // is null anyway.
                    IconButton(onClick = { showSettingsScreen.value = true }) {
                        Icon(
                            imageVector = Icons.Default.Settings,
                            contentDescription = stringResource(R.string.settings)
                        )
                    }
                }
            }
        )
    }
}
