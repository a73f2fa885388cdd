/*
 * Shows a radio list of every AppLanguage entry under a title and help text, and marks the entry
 * that AppLanguages.current() reported. A tap updates the local selection at once and then passes
 * the choice to AppLanguages.select.
 */
package com.example.yobirin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun LanguageSettings() {
    val configuration = LocalConfiguration.current
    val localeSignature = configuration.locales.toLanguageTags()
    // Keyed on the configuration's language tags, so a locale change rebuilds the state and asks
    // AppLanguages.current() again instead of keeping a stale choice.
    val selected = remember(localeSignature) { mutableStateOf(AppLanguages.current()) }

    Column(modifier = Modifier.selectableGroup()) {
        Text(
            text = stringResource(R.string.app_language),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = stringResource(R.string.language_help),
            modifier = Modifier.padding(start = 12.dp, top = 8.dp),
            style = MaterialTheme.typography.bodySmall
        )

        // One row per entry, in the enum's declared order; the selectableGroup on the column lets
        // accessibility services treat the rows as one radio group.
        for (language in AppLanguage.entries) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .selectable(
                        selected = selected.value == language,
                        onClick = {
                            selected.value = language
                            AppLanguages.select(language)
                        },
                        role = Role.RadioButton
                    )
                    .padding(start = 12.dp, top = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onClick is null because the row's selectable modifier already handles the tap; a
                // second handler here would give two click targets for one choice.
                RadioButton(
                    selected = selected.value == language,
                    onClick = null
                )
                Text(
                    text = stringResource(language.label),
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 8.dp)
                )
            }
        }
    }
}
