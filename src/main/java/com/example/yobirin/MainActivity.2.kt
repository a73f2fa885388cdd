package com.example.yobirin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun YobirinApp() {
    val context = LocalContext.current
    // `Configuration` の言語タグを Compose にも記録させ、言語設定や端末ロケールの変更でラベルを必ず再選択する。
    val language = LocalConfiguration.current.locales.toLanguageTags()
    val coroutineScope = rememberCoroutineScope()
    // Remembered once, so every effect keyed on dao runs a single time for this composition.
    val dao = remember {
        RegisteredEventDatabase.getInstance(context).registeredEventDao()
    }

    // アプリ内画面（カレンダー取込・設定）の表示状態。一覧を唯一のホームとし、設定から開く。
    var showImport by remember { mutableStateOf(false) }
    var showSettings by remember { mutableStateOf(false) }
    // 編集ダイアログの対象。null のときは表示しない。
    var editingEvent by remember { mutableStateOf<RegisteredEvent?>(null) }
    // スヌーズの設定と、選択中のアラーム音の表示名。
    var snoozeEnabled by remember { mutableStateOf(AppSettings.isSnoozeEnabled(context)) }
    var alarmSoundName by remember { mutableStateOf(AppSettings.alarmSoundDisplayName(context)) }
    // 取込画面の検索期間（既定は今日から1か月）と、読み込んだ予定・選択中の予定。
    var startDate by remember { mutableStateOf(LocalDate.now()) }
    var endDate by remember { mutableStateOf(LocalDate.now().plusMonths(1)) }
    var events by remember { mutableStateOf<List<CalendarEvent>>(emptyList()) }
    var selectedEvents by remember { mutableStateOf<Set<EventIdentity>>(emptySet()) }
    // 登録済みの予定。
    var registeredEvents by remember { mutableStateOf<List<RegisteredEvent>>(emptyList()) }
    // アプリ自身の通知（リマインダー）が許可されているか。カレンダー権限とは別の前提。
    var notificationsAllowed by remember { mutableStateOf(ReminderScheduler.notificationsAllowed(context)) }
    var notificationPermissionDenied by remember { mutableStateOf(false) }
    // 正確なアラーム権限が有効か。
    var exactAlarmsAllowed by remember { mutableStateOf(ReminderScheduler.exactAlarmsAllowed(context)) }
    // 直近の操作結果を示す表示用文言。
    var registrationMessage by remember { mutableStateOf<String?>(null) }
    // 言語が変わったら、翻訳済みのアラーム音名を読み直し、直近結果の文言を消す。初回も実行する。
    LaunchedEffect(language) {
        alarmSoundName = AppSettings.alarmSoundDisplayName(context, false)
        registrationMessage = null
    }
    // カレンダー選択後に一覧の読み込みを試みたか。未選択時に「予定がありません」を出さないための判定材料。
    var hasSearched by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    var permissionDenied by remember { mutableStateOf(false) }
    var loadFailure by remember { mutableStateOf<CalendarImportFailure?>(null) }
    var loadJob by remember { mutableStateOf<Job?>(null) }
    // 読み込みの世代番号。古い読み込みの結果を捨てるために使う。
    var loadRequestId by remember { mutableIntStateOf(0) }
    // Recreated only when context changes.
    val bulkActions = remember(context) { BulkEventActions.open(context) }
    var bulkBusy by remember { mutableStateOf(false) }
    var bulkMessage by remember { mutableStateOf<Int?>(null) }
    // 一覧の一括操作を1件ずつ実行し、結果の文言を残す。
    val runBulk: (suspend () -> BulkResult) -> Unit = remember(coroutineScope) {
        { block ->
            if (!bulkBusy) {
                bulkBusy = true
                bulkMessage = null
                coroutineScope.launch {
                    val result = block()
                    bulkMessage = result.messageRes
                    bulkBusy = false
                }
            }
        }
    }
    // アラーム配信結果は一覧とは別ストリームで Room から読む。
    var alarmSnapshots by remember { mutableStateOf<List<AlarmStatusSnapshot>>(emptyList()) }
    var orphanCleanupCount by remember { mutableIntStateOf(0) }
    var statusReadFailed by remember { mutableStateOf(false) }
    var alarmStatusPermissions by remember {
        mutableStateOf(context.readAlarmStatusPermissions())
    }
    // 「確認中」を永続化せず読み取り時に導くため、アプリが開いている間の現在時刻を時計源として持つ。
    var statusNow by remember { mutableLongStateOf(System.currentTimeMillis()) }
    var retryingReservations by remember { mutableStateOf(false) }
    var retryMessage by remember { mutableStateOf<Int?>(null) }

    LaunchedEffect(dao) {
        dao.observeAlarmStatus()
            .catch { statusReadFailed = true }
            .collect { alarmSnapshots = it }
    }
    LaunchedEffect(dao) {
        dao.observeOrphanedAlarmCleanupCount()
            .catch { statusReadFailed = true }
            .collect { orphanCleanupCount = it }
    }

    // Keyed by registrationId. If two snapshots share an id, associateBy keeps the last one.
    val snapshots = alarmSnapshots.associateBy { it.event.registrationId }
    val alarmStatuses = registeredEvents.associate { event ->
        val display = if (statusReadFailed) {
            AlarmStatusDisplay(
                kind = AlarmStatusKind.CHECK,
                reason = AlarmStatusReason.STATE
            )
        } else {
            // Use a snapshot only when its event equals the current registered row. The
            // alarm-status stream and observeAll are separate Room streams and can briefly
            // disagree; a row whose snapshot is missing or out of date shows CHECKING until the
            // two match again.
            snapshots[event.registrationId].takeIf { it?.event == event }?.let { snapshot ->
                AlarmStatusPolicy.evaluate(
                    snapshot,
                    statusNow,
                    snoozeEnabled,
                    alarmStatusPermissions
                )
            } ?: AlarmStatusDisplay(
                kind = AlarmStatusKind.CHECKING
            )
        }
        event.registrationId to display
    }

    val retryReservations: () -> Unit = remember(coroutineScope, dao, context) {
        {
            // Same single-flight rule as the bulk actions: a second retry tap is ignored until the
            // first one finishes.
            if (!retryingReservations) {
                retryingReservations = true
                retryMessage = null
                coroutineScope.launch {
                    val failedCount = ReminderScheduler.retryReservations(context, dao)
                    // Any failed reservation, even just one, selects the failure message. Zero
                    // failures selects success.
                    retryMessage = if (failedCount > 0) {
                        R.string.registered_events_retry_failed
                    } else {
                        R.string.registered_events_retry_success
                    }
                    // Re-read permissions and the clock after the retry, so the status evaluation
                    // reflects the state after rescheduling.
                    alarmStatusPermissions = context.readAlarmStatusPermissions()
                    statusNow = System.currentTimeMillis()
                    retryingReservations = false
                }
            }
        }
    }

    // 一覧（保存済みデータ）の起点は Room。まず期限切れを消し、
    // 以後は期限切れ削除を含むデータ変更を追跡して即座に反映する。
    LaunchedEffect(dao) {
        // Delete expired rows before the first observeAll emission, so the list never shows events
        // that have already expired.
        dao.deleteExpired(System.currentTimeMillis())
        // スヌーズが無効なら、スヌーズ中の予定を終了状態にする。
        if (!AppSettings.isSnoozeEnabled(context)) {
            // When snooze is off, finish every snoozed event one by one, using its calendarId,
            // eventId and beginMillis as the key.
            dao.getSnoozedEvents().forEach { event ->
                dao.completeSnooze(
                    calendarId = event.calendarId,
                    eventId = event.eventId,
                    beginMillis = event.beginMillis
                )
            }
        }
        // collect suspends for as long as this effect lives, so any step placed after it would
        // never run. Expired-row deletion and snooze completion must stay above it.
        dao.observeAll().collect { events ->
            registeredEvents = events
        }
    }

    // 権限と配信状態を読み直す。設定画面から戻ったときや画面再開時に使う。
    val refreshPermissions: () -> Unit = remember(context, coroutineScope, dao) {
        {
            alarmStatusPermissions = context.readAlarmStatusPermissions()
            statusNow = System.currentTimeMillis()
            notificationsAllowed = ReminderScheduler.notificationsAllowed(context)
            if (notificationsAllowed) {
                notificationPermissionDenied = false
            }
            exactAlarmsAllowed = ReminderScheduler.exactAlarmsAllowed(context)
            // Copy the list now, so the coroutine works on the rows that were displayed when the
            // refresh started, not on a later emission.
            val currentEvents = registeredEvents
            coroutineScope.launch {
                dao.deleteExpired(System.currentTimeMillis())
                ReminderScheduler.ensureScheduled(context, currentEvents)
            }
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // 画面が前面に来るたびに期限切れを消す。
    LaunchedEffect(dao, lifecycleOwner) {
        // repeatOnLifecycle runs this block again on every return to STARTED and cancels it when
        // the lifecycle drops below STARTED.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            dao.deleteExpired(System.currentTimeMillis())
        }
    }

    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            statusNow = System.currentTimeMillis()
        }
    }
    // 画面に戻るたびに権限と状態を読み直す。
    DisposableEffect(lifecycleOwner) {
        // ON_RESUME also fires when returning from system settings opened with startActivity, so
        // permission changes made there are picked up.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                refreshPermissions()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        notificationsAllowed = ReminderScheduler.notificationsAllowed(context)
        // notificationsAllowed is re-read from the system. The denied flag, which controls the
        // guidance text, follows only what this request returned.
        if (granted) {
            notificationPermissionDenied = false
        } else {
            // 拒否も想定内で案内を出す。
            notificationPermissionDenied = true
        }
        refreshPermissions()
    }

    val alarmSoundPicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // From TIRAMISU onward the typed overload is used; older releases only have the
            // untyped, deprecated one.
            val pickedUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.data?.getParcelableExtra(
                    RingtoneManager.EXTRA_RINGTONE_PICKED_URI,
                    Uri::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                result.data?.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            }
            // A null URI leaves the saved sound and its displayed name unchanged.
            if (pickedUri != null) {
                AppSettings.setAlarmSoundUri(context, pickedUri)
                alarmSoundName = AppSettings.alarmSoundDisplayName(context)
            }
        }
    }
    val exactAlarmSettings = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        // The result code is ignored. The only purpose is to re-read permissions after the
        // settings screen closes.
        refreshPermissions()
    }

    // 指定期間のカレンダー予定を読み込む。新しい読み込みは前の読み込みを取り消す。
    val loadScreenEvents: () -> Unit = remember(coroutineScope, context) {
        {
            loadJob?.cancel()
            loadRequestId += 1
            // Capture the generation number and the date range before launching, so date edits
            // made while the load runs cannot change which range this result is checked against or
            // queried with.
            val requestId = loadRequestId
            val from = startDate
            val to = endDate
            isLoading = true
            hasSearched = true
            permissionDenied = false
            loadFailure = null
            registrationMessage = null
            events = emptyList()
            selectedEvents = emptySet()
            loadJob = coroutineScope.launch {
                val result = runCatching { CalendarRepository.loadEvents(context, from, to) }
                // Drop the result if a newer load, a cancel, a date change or a denied permission
                // has raised loadRequestId since this load began. Cancelling the job alone is not
                // enough, because the load may finish before it sees the cancellation. A stale
                // request also leaves isLoading alone, since the newer request now controls it.
                if (requestId != loadRequestId) return@launch
                result
                    .onSuccess { events = it }
                    .onFailure { failure ->
                        if (failure is SecurityException) {
                            permissionDenied = true
                        } else {
                            loadFailure = CalendarImportFailure.READ_FAILED
                        }
                    }
                isLoading = false
            }
        }
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            loadScreenEvents()
        } else {
            loadJob?.cancel()
            // Raise the generation number so any load still running after the permission was
            // refused is discarded.
            loadRequestId += 1
            isLoading = false
            events = emptyList()
            selectedEvents = emptySet()
            hasSearched = false
            loadFailure = null
            permissionDenied = true
        }
    }

    // 取込画面を閉じるときは読み込みを止め、取込の状態をすべて初期化する。
    val leaveImportScreen: () -> Unit = remember {
        {
            // Cancel and clear the job, and raise the generation number, so a load still in flight
            // cannot fill the list after the screen closes.
            loadJob?.cancel()
            loadJob = null
            loadRequestId += 1
            isLoading = false
            events = emptyList()
            selectedEvents = emptySet()
            hasSearched = false
            permissionDenied = false
            loadFailure = null
            showImport = false
        }
    }

    // Back closes the innermost layer first: the edit dialog, then the import screen (with its
    // full reset), then settings.
    BackHandler(enabled = showImport || showSettings || editingEvent != null) {
        when {
            editingEvent != null -> editingEvent = null
            showImport -> leaveImportScreen()
            showSettings -> showSettings = false
        }
    }

    YobirinTheme {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = stringResource(R.string.title_register_events),
                            fontWeight = FontWeight.Bold
                        )
                    },
                    navigationIcon = {
                        if (showSettings || showImport) {
                            IconButton(
                                onClick = {
                                    if (showImport) {
                                        leaveImportScreen()
                                    } else {
                                        showSettings = false
                                    }
                                }
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.ArrowBack,
                                    contentDescription = stringResource(R.string.label_back)
                                )
                            }
                        }
                    },
                    actions = {
                        if (!showSettings && !showImport) {
                            IconButton(
                                onClick = {
                                    showSettings = true
                                }
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Settings,
                                    contentDescription = stringResource(R.string.label_settings)
                                )
                            }
                        }
                    }
                )
            },
            content = { innerPadding ->
                if (showImport) {
                    CalendarImportScreen(
                        contentPadding = innerPadding,
                        startDate = startDate,
                        endDate = endDate,
                        events = events,
                        selectedEvents = selectedEvents,
                        isLoading = isLoading,
                        hasSearched = hasSearched,
                        permissionDenied = permissionDenied,
                        loadFailure = loadFailure,
                        onRequestCalendarPermission = {
                            permissionLauncher.launch(Manifest.permission.READ_CALENDAR)
                        },
                        onOpenCalendarSettings = {
                            context.startActivity(
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.packageName, null)
                                )
                            )
                        },
                        onStartDateChange = { next ->
                            if (!isLoading) {
                                startDate = next
                                events = emptyList()
                                selectedEvents = emptySet()
                                hasSearched = false
                                loadFailure = null
                                loadJob?.cancel()
                                loadRequestId += 1
                            }
                        },
                        onEndDateChange = { next ->
                            if (!isLoading) {
                                endDate = next
                                events = emptyList()
                                selectedEvents = emptySet()
                                hasSearched = false
                                loadFailure = null
                                loadJob?.cancel()
                                loadRequestId += 1
                            }
                        },
                        onLoadEvents = {
                            if (ContextCompat.checkSelfPermission(
                                    context,
                                    Manifest.permission.READ_CALENDAR
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                loadScreenEvents()
                            } else {
                                permissionLauncher.launch(Manifest.permission.READ_CALENDAR)
                            }
                        },
                        onCancelLoad = {
                            loadJob?.cancel()
                            loadRequestId += 1
                            isLoading = false
                            events = emptyList()
                            selectedEvents = emptySet()
                            hasSearched = false
                            loadFailure = null
                        },
                        onToggleSelection = { event ->
                            val id = stableId(event)
                            selectedEvents = if (id in selectedEvents) {
                                selectedEvents - id
                            } else {
                                selectedEvents + id
                            }
                            registrationMessage = null
                        },
                        onRegister = {
                            val targets = events.filter { stableId(it) in selectedEvents }
                            coroutineScope.launch {
                                registrationMessage = EventRegistrar.register(context, dao, targets)
                                selectedEvents = emptySet()
                            }
                        },
                        registrationMessage = registrationMessage
                    )
                } else if (showSettings) {
                    SettingsScreen(
                        contentPadding = innerPadding,
                        snoozeEnabled = snoozeEnabled,
                        alarmSoundName = alarmSoundName,
                        notificationsAllowed = notificationsAllowed,
                        notificationPermissionDenied = notificationPermissionDenied,
                        exactAlarmsAllowed = exactAlarmsAllowed,
                        orphanCleanupCount = orphanCleanupCount,
                        onSnoozeEnabledChange = { enabled ->
                            AppSettings.setSnoozeEnabled(context, enabled)
                            snoozeEnabled = enabled
                        },
                        onPickAlarmSound = {
                            alarmSoundPicker.launch(
                                Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
                                    putExtra(
                                        RingtoneManager.EXTRA_RINGTONE_TYPE,
                                        RingtoneManager.TYPE_NOTIFICATION
                                    )
                                    // Hide the silent choice in the picker.
                                    putExtra(
                                        RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
                                        false
                                    )
                                    // The picker's default entry is the currently saved sound.
                                    putExtra(
                                        RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                                        AppSettings.alarmSoundUri(context)
                                    )
                                    // Mark the saved sound as the current choice only when one
                                    // exists.
                                    AppSettings.alarmSoundUri(context)?.let {
                                        putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, it)
                                    }
                                }
                            )
                        },
                        onRequestNotificationPermission = {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                notificationPermissionLauncher.launch(
                                    Manifest.permission.POST_NOTIFICATIONS
                                )
                            }
                        },
                        onOpenNotificationSettings = {
                            context.startActivity(
                                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                                    putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                                }
                            )
                        },
                        onRequestExactAlarms = {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                exactAlarmSettings.launch(
                                    Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                                        data = Uri.fromParts("package", context.packageName, null)
                                    }
                                )
                            }
                        }
                    )
                } else {
                    // 一覧が唯一のホーム。空・本体とも上部タイトルバーの下に詰めて表示する。
                    RegisteredEventsScreen(
                        events = registeredEvents,
                        contentPadding = innerPadding,
                        bulkBusy = bulkBusy,
                        statusReadFailed = statusReadFailed,
                        onAddEvents = { showImport = true },
                        onToggleComplete = { registered ->
                            runBulk { bulkActions.setCompleted(registered, !registered.completed) }
                        },
                        onSnoozeEvent = { registered ->
                            runBulk { bulkActions.snooze(registered) }
                        },
                        onSelectAll = { runBulk { bulkActions.setAllCompleted(true) } },
                        onDeselectAll = { runBulk { bulkActions.setAllCompleted(false) } },
                        onDeleteSelected = { runBulk { bulkActions.deleteCompleted() } },
                        onEditEvent = { registered -> editingEvent = registered },
                        onDeleteEvent = { registered ->
                            runBulk { bulkActions.deleteEvents(listOf(registered)) }
                        },
                        retryingReservations = retryingReservations,
                        retryMessage = retryMessage,
                        onRetryReservations = retryReservations,
                        alarmStatuses = alarmStatuses
                    )
                    // The bulk-action result is drawn over the list, inset by the scaffold
                    // padding.
                    if (bulkMessage != null) {
                        Text(
                            text = context.getString(bulkMessage!!),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(innerPadding)
                                .padding(horizontal = 24.dp)
                        )
                    }
                }

                if (editingEvent != null) {
                    EditReminderDialog(
                        event = editingEvent!!,
                        registeredEvents = registeredEvents,
                        dao = dao,
                        onResult = { message ->
                            registrationMessage = context.getString(message)
                        },
                        onDismiss = { editingEvent = null }
                    )
                }
            }
        )
    }
}
