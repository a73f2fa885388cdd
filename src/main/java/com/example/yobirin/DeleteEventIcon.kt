/*
 * Draws a delete icon tinted with the theme's error color and gives it an accessibility label
 * built from the event's name.
 */
package com.example.yobirin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
internal fun DeleteEventIcon(name: String) {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = stringResource(R.string.ui_delete_event, name),
        tint = MaterialTheme.colorScheme.error
    )
}
