/*
 * Fills the import button's row with one Text: the loading string while isLoading is true and the
 * import label otherwise. isLoading is fixed when the object is built.
 */
package com.example.yobirin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal class ImportLoadingButtonLabel(
    private val isLoading: Boolean
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = stringResource(
                if (isLoading) {
                    R.string.loading
                } else {
                    R.string.import_schedule
                }
            )
        )
    }
}
