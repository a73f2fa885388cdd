/*
 * Fills a button row with register_selected_count formatted with the number of selected events.
 * Because the input is a Set, each EventIdentity is counted once.
 */
package com.example.yobirin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal class ImportSelectedCountLabel(
    private val selectedEvents: Set<EventIdentity>
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = stringResource(
                R.string.register_selected_count,
                selectedEvents.size
            )
        )
    }
}
