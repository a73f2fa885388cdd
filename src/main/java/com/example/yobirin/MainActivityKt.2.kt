package com.example.yobirin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * ホーム画面を表示するComposable
 */
@Composable
fun HomeScreen(
    modifier: Modifier,
    events: List<RegisteredEvent>,
    alarmStatuses: Map<String, AlarmStatusDisplay>,
    isPremium: Boolean,
    isLoading: Boolean,
    hasError: Boolean,
    badgeCount: Int?,
    onOpenSettings: () -> Unit,
    isSelected: Boolean,
    isSyncing: Boolean,
    showHint: Boolean,
    onAddEvent: () -> Unit,
    onEditEvent: () -> Unit,
    onToggleAlarm: () -> Unit,
    onShare: () -> Unit,
    onEventClick: (RegisteredEvent) -> Unit,
    onEventToggle: (RegisteredEvent, Boolean) -> Unit,
    onDelete: (RegisteredEvent) -> Unit
) {
    // The context is read once here and passed down to every row.
    val context = LocalContext.current
    // 削除確認ダイアログ用の状態管理
    var deleteTargetEvent by remember { mutableStateOf<RegisteredEvent?>(null) }

    Column(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start // リスト全体を左寄せにする
    ) {
        // weight(1f) gives the list all height left over after the share button, so the button
        // stays pinned at the bottom while the list scrolls. The header is a list item, so it
        // scrolls away with the events.
        LazyColumn(modifier = Modifier.weight(1f), content = {
            // ヘッダー部分を1つのアイテムとしてリストに追加
            item {
                HomeScreenHeader(isPremium, isLoading, onOpenSettings, onAddEvent, hasError, onEditEvent, isSelected, isSyncing, alarmStatuses, showHint, events, badgeCount, onToggleAlarm)
            }
            if (events.isEmpty()) {
                // The header still renders when there are no events, and this message appears
                // beneath it.
                item { EmptyEventsMessage() }
            }
            items(events.size, key = { index -> events[index].registrationId }) { index ->
                val item = events[index]
                // Each row is keyed by registrationId, so IDs must be unique; LazyColumn throws on
                // duplicate keys. The delete callback only records the target event. onDelete runs
                // only after the user confirms in the dialog below.
                HomeScreenRow(item, alarmStatuses, onEventClick, onEventToggle, { deleteTargetEvent = it }, context)
            }
        })
        // This button sits outside the LazyColumn, so it stays visible however long the list is.
        Button(
            onClick = onShare,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .heightIn(min = 52.dp),
            // Standard Button (solid primary)
        ) { Text("外部カレンダーと連携") }
    }

    // 削除確認ダイアログ
    deleteTargetEvent?.let { event ->
        AlertDialog(
            onDismissRequest = { deleteTargetEvent = null },
            title = { Text(stringResource(R.string.ui_delete_confirm_title)) },
            text = {
                val eventName = event.title.ifBlank { stringResource(R.string.untitled_event) }
                Text(
                    stringResource(R.string.ui_delete_message, eventName),
                    modifier = Modifier.verticalScroll(rememberScrollState())
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        deleteTargetEvent = null
                        onDelete(event)
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                ) {
                    Text(stringResource(R.string.action_delete))
                }
            },
            dismissButton = {
                TextButton(onClick = { deleteTargetEvent = null }) {
                    Text(stringResource(R.string.action_cancel))
                }
            }
        )
    }
}
