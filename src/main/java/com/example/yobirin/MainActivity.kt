/*
 * Hosts the app's single Compose screen. MainContent keeps the screen state as remembered
 * MutableState holders: the import screen, settings, the edit dialog, the calendar load, bulk
 * actions, reservation retries and alarm status. It passes those holders to YobirinAppTopBar and
 * YobirinAppPaddedContent, which read and write them directly. Room flows feed the
 * registered-event list and the alarm snapshots, and the two are joined into a per-event status
 * map. Lifecycle effects delete expired rows, advance the status clock and re-read permissions
 * while the screen is visible. The settings composables at the end are stateless apart from a few
 * local dialog and result flags.
 */
package com.example.yobirin

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The whole UI is Compose content wrapped by AppLanguageContent, which receives the
            // activity itself.
            AppLanguageContent(activity = this) {
                MainContent()
            }
        }
    }
}

@Composable
internal fun MainContent() {
    val context = LocalContext.current
    // `Configuration` の言語タグを Compose にも記録させ、言語設定や端末ロケールの変更でラベルを必ず再選択する。
    val language = LocalConfiguration.current.locales.toLanguageTags()
    val coroutineScope = rememberCoroutineScope()
    // Remembered without keys, so the DAO is fetched once per composition and the
    // LaunchedEffect(dao) collectors below are not restarted by recomposition.
    val dao = remember {
        RegisteredEventDatabase.getInstance(context).registeredEventDao()
    }

    // アプリ内画面（カレンダー取込・設定）の表示状態。一覧を唯一のホームとし、設定から開く。
    val showImportState = remember { mutableStateOf(false) }
    // Each value exists both as a MutableState holder, which is handed to helper functions that
    // write it, and as a delegated var used here; both read and write the same state.
    var showImport by showImportState
    val showSettingsState = remember { mutableStateOf(false) }
    var showSettings by showSettingsState
    // 編集ダイアログの対象。null のときは表示しない。
    val editingEventState = remember { mutableStateOf<RegisteredEvent?>(null) }
    var editingEvent by editingEventState
    // スヌーズの設定と、選択中のアラーム音の表示名。
    val snoozeEnabledState = remember { mutableStateOf(AppSettings.isSnoozeEnabled(context)) }
    var snoozeEnabled by snoozeEnabledState
    val alarmSoundNameState = remember { mutableStateOf(AppSettings.alarmSoundDisplayName(context)) }
    var alarmSoundName by alarmSoundNameState
    // 取込画面の検索期間（既定は今日から1か月）と、読み込んだ予定・選択中の予定。
    val startDateState = remember { mutableStateOf(LocalDate.now()) }
    // plusMonths clamps to the last valid day, so starting on the 31st of a month followed by a
    // 30-day month gives the 30th.
    val endDateState = remember { mutableStateOf(LocalDate.now().plusMonths(1)) }
    val eventsState = remember { mutableStateOf<List<CalendarEvent>>(emptyList()) }
    var events by eventsState
    val selectedEventsState = remember { mutableStateOf<Set<EventIdentity>>(emptySet()) }
    var selectedEvents by selectedEventsState
    // 登録済みの予定。
    val registeredEventsState = remember { mutableStateOf<List<RegisteredEvent>>(emptyList()) }
    var registeredEvents by registeredEventsState
    // アプリ自身の通知（リマインダー）が許可されているか。カレンダー権限とは別の前提。
    val notificationsAllowedState = remember { mutableStateOf(ReminderScheduler.notificationsAllowed(context)) }
    var notificationsAllowed by notificationsAllowedState
    // Set to true only by the notification permission callback, and cleared once notifications are
    // found to be allowed.
    val notificationPermissionDeniedState = remember { mutableStateOf(false) }
    var notificationPermissionDenied by notificationPermissionDeniedState
    // 正確なアラーム権限が有効か。
    val exactAlarmsAllowedState = remember { mutableStateOf(ReminderScheduler.exactAlarmsAllowed(context)) }
    var exactAlarmsAllowed by exactAlarmsAllowedState
    // 直近の操作結果を示す表示用文言。
    val registrationMessageState = remember { mutableStateOf<String?>(null) }
    var registrationMessage by registrationMessageState
    // 言語が変わったら、翻訳済みのアラーム音名を読み直し、直近結果の文言を消す。初回も実行する。
    LaunchedEffect(language) {
        alarmSoundName = AppSettings.alarmSoundDisplayName(context, false)
        registrationMessage = null
    }
    // カレンダー選択後に一覧の読み込みを試みたか。未選択時に「予定がありません」を出さないための判定材料。
    val hasSearchedState = remember { mutableStateOf(false) }
    var hasSearched by hasSearchedState
    val isLoadingState = remember { mutableStateOf(false) }
    var isLoading by isLoadingState
    val permissionDeniedState = remember { mutableStateOf(false) }
    var permissionDenied by permissionDeniedState
    val loadFailureState = remember { mutableStateOf<CalendarImportFailure?>(null) }
    var loadFailure by loadFailureState
    // Kept so that a new load, a denied permission or leaving the import screen can cancel the
    // load still running.
    val loadJobState = remember { mutableStateOf<Job?>(null) }
    var loadJob by loadJobState
    // 読み込みの世代番号。古い読み込みの結果を捨てるために使う。
    val loadRequestIdState = remember { mutableIntStateOf(0) }
    var loadRequestId by loadRequestIdState
    val bulkActions = remember(context) { BulkEventActions.open(context) }
    val bulkBusyState = remember { mutableStateOf(false) }
    var bulkBusy by bulkBusyState
    val bulkMessageState = remember { mutableStateOf<Int?>(null) }
    var bulkMessage by bulkMessageState
    // 一覧の一括操作を1件ずつ実行し、結果の文言を残す。
    val runBulkAction: (suspend () -> BulkResult) -> Unit = remember(coroutineScope) {
        { block ->
            if (!bulkBusy) {
                bulkBusy = true
                bulkMessage = null
                coroutineScope.launch {
                    runBulk(block, bulkMessageState, bulkBusyState)
                }
            }
        }
    }
    // アラーム配信結果は一覧とは別ストリームで Room から読む。
    var alarmSnapshots by remember { mutableStateOf<List<AlarmStatusSnapshot>>(emptyList()) }
    val orphanCleanupCountState = remember { mutableIntStateOf(0) }
    var orphanCleanupCount by orphanCleanupCountState
    val statusReadFailedState = remember { mutableStateOf(false) }
    var statusReadFailed by statusReadFailedState
    val alarmStatusPermissionsState = remember {
        // Read once at first composition, then replaced by refreshPermissions and by
        // retryReservations, which receives this holder.
        mutableStateOf(readAlarmStatusPermissions(context))
    }
    var alarmStatusPermissions by alarmStatusPermissionsState
    // 「確認中」を永続化せず読み取り時に導くため、アプリが開いている間の現在時刻を時計源として持つ。
    val statusNowState = remember { mutableLongStateOf(System.currentTimeMillis()) }
    var statusNow by statusNowState
    val retryingReservationsState = remember { mutableStateOf(false) }
    var retryingReservations by retryingReservationsState
    val retryMessageState = remember { mutableStateOf<Int?>(null) }
    var retryMessage by retryMessageState

    // A read error in either flow ends that collection and makes every row below show CHECK with
    // reason STATE instead of a computed status.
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

    // Keyed by registrationId; if two snapshots share an id, associateBy keeps the last one.
    val snapshots = alarmSnapshots.associateBy { it.event.registrationId }
    val alarmStatuses = registeredEvents.associate { event ->
        val display = if (statusReadFailed) {
            AlarmStatusDisplay(
                kind = AlarmStatusKind.CHECK,
                reason = AlarmStatusReason.STATE
            )
        } else {
            // A snapshot is used only if its event equals the row from observeAll. While the two
            // flows disagree, for example right after an edit, the row shows CHECKING instead of a
            // status computed from old data.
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
        // The map is rebuilt on every recomposition, so a tick of statusNow or a change to snooze
        // or permissions re-evaluates every row.
        event.registrationId to display
    }

    // Uses the same guard as runBulkAction: the flag is raised before launching, so repeated taps
    // start only one retry.
    val retryReservationsAction: () -> Unit = remember(coroutineScope, dao, context) {
        {
            if (!retryingReservations) {
                retryingReservations = true
                retryMessage = null
                coroutineScope.launch {
                    retryReservations(dao, context, retryMessageState, alarmStatusPermissionsState, statusNowState, retryingReservationsState)
                }
            }
        }
    }

    // 一覧（保存済みデータ）の起点は Room。まず期限切れを消し、
    // 以後は期限切れ削除を含むデータ変更を追跡して即座に反映する。
    LaunchedEffect(dao) {
        // Deleting before the first observeAll emission keeps expired rows from ever reaching the
        // list.
        dao.deleteExpired(System.currentTimeMillis())
        // スヌーズが無効なら、スヌーズ中の予定を終了状態にする。
        if (!AppSettings.isSnoozeEnabled(context)) {
            // Reads the stored setting rather than the snoozeEnabled state, and runs once per DAO,
            // when the screen is first composed.
            dao.getSnoozedEvents().forEach { event ->
                dao.completeSnooze(
                    calendarId = event.calendarId,
                    eventId = event.eventId,
                    beginMillis = event.beginMillis
                )
            }
        }
        // collect suspends for as long as the effect is active, so it must be the last step of
        // this effect.
        dao.observeAll().collect { events ->
            registeredEvents = events
        }
    }

    // 権限と配信状態を読み直す。設定画面から戻ったときや画面再開時に使う。
    val refreshPermissions: () -> Unit = remember(context, coroutineScope, dao) {
        {
            // Also moves the status clock forward, so rows are re-evaluated against the new
            // permissions and the current time together.
            alarmStatusPermissions = readAlarmStatusPermissions(context)
            statusNow = System.currentTimeMillis()
            notificationsAllowed = ReminderScheduler.notificationsAllowed(context)
            // The denied flag is only ever cleared here, never set; a denial is recorded only by
            // the permission callback.
            if (notificationsAllowed) {
                notificationPermissionDenied = false
            }
            exactAlarmsAllowed = ReminderScheduler.exactAlarmsAllowed(context)
            // The reminder refresh touches the database and runs in a coroutine, while the flags
            // above update synchronously.
            coroutineScope.launch {
                refreshReminderState(dao, context, registeredEventsState)
            }
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // 画面が前面に来るたびに期限切れを消す。
    LaunchedEffect(dao, lifecycleOwner) {
        // The block is cancelled at STOP and started again at the next START, so the delete runs
        // every time the screen returns to the foreground before observeExpiries takes over.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            dao.deleteExpired(System.currentTimeMillis())
            observeExpiries(dao)
        }
    }

    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // The clock is advanced only while the screen is visible; a stopped screen does not
            // keep ticking.
            tickStatusNow(statusNowState)
        }
    }
    // 画面に戻るたびに権限と状態を読み直す。
    DisposableEffect(lifecycleOwner) {
        // ON_RESUME is also delivered when the observer is first added to an owner that is already
        // resumed, so this refresh covers the first display too.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                refreshPermissions()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // notificationsAllowed is read back from the system rather than taken from granted, and
    // refreshPermissions then reads every permission again.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        notificationsAllowed = ReminderScheduler.notificationsAllowed(context)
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
            // From API 33 the typed getParcelableExtra overload is used; older releases only have
            // the untyped, deprecated form.
            val pickedUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.data?.getParcelableExtra(
                    RingtoneManager.EXTRA_RINGTONE_PICKED_URI,
                    Uri::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                result.data?.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            }
            // A missing or null URI leaves the saved sound as it was; the display name is read
            // again only after a new URI is stored.
            if (pickedUri != null) {
                AppSettings.setAlarmSoundUri(context, pickedUri)
                alarmSoundName = AppSettings.alarmSoundDisplayName(context)
            }
        }
    }
    // The result code is ignored; whatever the user did on the system page, the permissions are
    // read again.
    val exactAlarmSettings = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        refreshPermissions()
    }

    // 指定期間のカレンダー予定を読み込む。新しい読み込みは前の読み込みを取り消す。
    val loadScreenEvents: () -> Unit = remember(coroutineScope, context) {
        {
            loadJob?.cancel()
            // Example: if load 3 is still running when another load starts, the counter becomes 4,
            // and the first load's result, tagged 3, no longer matches and is dropped.
            loadRequestId += 1
            // Capture the generation number before launching, so a date edit made while the load
            // runs raises loadRequestId and this result is dropped.
            val requestId = loadRequestId
            // Old results and the selection are cleared before launching, so the list never shows
            // events from an earlier date range while the new one loads.
            isLoading = true
            hasSearched = true
            permissionDenied = false
            loadFailure = null
            registrationMessage = null
            events = emptyList()
            selectedEvents = emptySet()
            loadJob = coroutineScope.launch {
                loadEvents(requestId, context, startDateState, endDateState, loadRequestIdState, eventsState, hasSearchedState, permissionDeniedState, loadFailureState, isLoadingState)
            }
        }
    }

    // On a grant the load starts at once. A denial cancels and invalidates any load, as leaving
    // the screen does, and clears hasSearched so the empty-list message is not shown alongside the
    // denial notice.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            loadScreenEvents()
        } else {
            loadJob?.cancel()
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

    // Back closes the shown screen in the top bar's order: the import screen (with its full
    // reset), then settings, then the edit screen.
    BackHandler(enabled = showImport || showSettings || editingEvent != null) {
        // The when picks only the first open screen, so a single Back press closes one screen.
        when {
            showImport -> leaveImportScreen()
            showSettings -> showSettings = false
            editingEvent != null -> editingEvent = null
        }
    }

    YobirinTheme {
        // Both helpers receive the state holders and return a composable function, which is then
        // called, the content one with the scaffold's padding.
        Scaffold(
            topBar = { YobirinAppTopBar(showImportState, showSettingsState, editingEventState, leaveImportScreen)() },
        ) { padding ->
            YobirinAppPaddedContent(
                context, loadScreenEvents, permissionLauncher, coroutineScope, dao, alarmStatuses,
                retryReservationsAction, exactAlarmSettings, runBulkAction, bulkActions, alarmSoundPicker,
                notificationPermissionLauncher, showImportState, startDateState, endDateState, eventsState,
                selectedEventsState, registeredEventsState, hasSearchedState, isLoadingState, permissionDeniedState,
                loadFailureState, registrationMessageState, loadJobState, loadRequestIdState, editingEventState,
                retryingReservationsState, retryMessageState, showSettingsState, snoozeEnabledState, alarmSoundNameState,
                bulkBusyState, bulkMessageState, orphanCleanupCountState, statusReadFailedState,
                notificationsAllowedState, notificationPermissionDeniedState, exactAlarmsAllowedState
            )(padding)
        }
    }
}


/**
 * Stateless apart from the language choice, which LanguageSettings writes directly. Every other
 * change goes out through the callbacks, and the caller supplies the new values.
 */
@Composable
internal fun SettingsScreen(
    modifier: Modifier,
    snoozeEnabled: Boolean,
    alarmSoundName: String,
    registeredEvents: List<RegisteredEvent>,
    isBulkBusy: Boolean,
    bulkMessage: Int?,
    onBulkSoundChange: (Boolean) -> Unit,
    onBulkVibrationChange: (Boolean) -> Unit,
    onBulkRemove: (Set<String>) -> Unit,
    onPickAlarmSound: () -> Unit,
    onSnoozeEnabledChange: (Boolean) -> Unit
) {
    val scrollState = rememberScrollState()
    // verticalScroll comes before padding, so the padding scrolls with the content instead of
    // staying fixed.
    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        SettingsPanel {
            LanguageSettings()
        }
        SettingsPanel(R.string.ui_alarm_section) {
            FullScreenAlarmSettings()
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.snooze_setting), style = MaterialTheme.typography.titleMedium)
                    Text(
                        stringResource(R.string.snooze_interval_fixed),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // stringResource is composable and cannot run inside the semantics lambda, so the
                // label is read beforehand.
                val label = stringResource(R.string.snooze_setting)
                Switch(
                    checked = snoozeEnabled,
                    onCheckedChange = onSnoozeEnabledChange,
                    modifier = Modifier.semantics { contentDescription = label }
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.alarm_sound), style = MaterialTheme.typography.titleMedium)
                    Text(
                        alarmSoundName,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                TextButton(onClick = onPickAlarmSound) { Text(stringResource(R.string.choose)) }
            }
        }
        SettingsPanel {
            BulkSettingsControls(
                events = registeredEvents,
                busy = isBulkBusy,
                message = bulkMessage,
                onSound = onBulkSoundChange,
                onVibration = onBulkVibrationChange,
                onDelete = onBulkRemove
            )
        }
        val context = LocalContext.current
        // The calendar-follow section is composed only when the release gate returns true for this
        // context.
        if (CalendarFollowReleaseGate.available(context)) {
            SettingsPanel {
                CalendarFollowSettingsSection()
            }
        }
    }
}

@Composable
fun YobirinTheme(content: @Composable () -> Unit) {
    // Follows the system's dark mode, as the DayNight XML theme does.
    MaterialTheme(colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme(), content = content)
}

/**
 * The title is optional; a panel without titleRes shows only its content, with the same padding
 * and spacing.
 */
@Composable
private fun SettingsPanel(@StringRes titleRes: Int? = null, content: @Composable ColumnScope.() -> Unit) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium, tonalElevation = 1.dp) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            titleRes?.let { Text(stringResource(it), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold) }
            content()
        }
    }
}

@Composable
private fun FullScreenAlarmSettings() {
    val context = LocalContext.current
    // Re-read on each lifecycle change, so a return from the system page shows the new state.
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateFlow.collectAsState()
    // lifecycleState is the remember key, so returning from the system page (a move to RESUMED)
    // re-checks the permission.
    val allowed = remember(lifecycleState) { FullScreenAlarm.allowed(context) }
    // Each tap overwrites the flag, so the error text stays until a later attempt to open the page
    // succeeds.
    var failed by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.full_screen_alarm_access), style = MaterialTheme.typography.titleMedium)
        Text(
            stringResource(if (allowed) R.string.full_screen_alarm_allowed else R.string.full_screen_alarm_denied),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The system page exists from API 34; earlier releases always allow full-screen alarms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            TextButton(onClick = {
                failed = runCatching {
                    context.startActivity(
                        Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, Uri.fromParts("package", context.packageName, null))
                    )
                }.isFailure
            }) { Text(stringResource(R.string.full_screen_alarm_settings)) }
        }
        if (failed) Text(stringResource(R.string.full_screen_alarm_settings_failed), style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun BulkSettingsControls(
    events: List<RegisteredEvent>,
    busy: Boolean,
    message: Int?,
    onSound: (Boolean) -> Unit,
    onVibration: (Boolean) -> Unit,
    onDelete: (Set<String>) -> Unit
) {
    // The ids are captured when the dialog opens, so delete-all removes exactly the rows confirmed.
    var deleteIds by remember { mutableStateOf<Set<String>?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.bulk_title), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.bulk_explanation), style = MaterialTheme.typography.bodySmall)
        // The same policy is asked twice, with sound = true for the sound switch and sound = false
        // for vibration.
        BulkOutputRow(R.string.bulk_sound, BulkEventPolicy.outputState(events, sound = true), busy, onSound)
        BulkOutputRow(R.string.bulk_vibration, BulkEventPolicy.outputState(events, sound = false), busy, onVibration)
        // Disabled while a bulk run is busy or when the list is empty, so the dialog never opens
        // with zero ids.
        TextButton(onClick = { deleteIds = events.map { it.registrationId }.toSet() }, enabled = !busy && events.isNotEmpty()) {
            Text(stringResource(R.string.bulk_delete))
        }
        if (busy) Text(stringResource(R.string.bulk_working), style = MaterialTheme.typography.bodySmall)
        message?.let { Text(stringResource(it), style = MaterialTheme.typography.bodySmall) }
    }
    // A non-null set is what shows the dialog; the count is passed twice to pluralStringResource,
    // once to pick the plural form and once as its format argument.
    deleteIds?.let { ids ->
        AlertDialog(
            onDismissRequest = { deleteIds = null },
            title = { Text(pluralStringResource(R.plurals.bulk_delete_title, ids.size, ids.size)) },
            text = { Text(stringResource(R.string.bulk_delete_description)) },
            confirmButton = { TextButton(onClick = { deleteIds = null; onDelete(ids) }) { Text(stringResource(R.string.bulk_delete_confirm)) } },
            dismissButton = { TextButton(onClick = { deleteIds = null }) { Text(stringResource(R.string.bulk_cancel)) } }
        )
    }
}

/**
 * One bulk switch: on only when every timed event is on; disabled when there is no timed event.
 */
@Composable
private fun BulkOutputRow(@StringRes label: Int, state: BulkOutputState, busy: Boolean, onChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(label), style = MaterialTheme.typography.titleSmall)
            // EMPTY shows no summary line; the else branch covers every state other than ON and
            // OFF.
            if (state != BulkOutputState.EMPTY) {
                Text(
                    stringResource(when (state) {
                        BulkOutputState.ON -> R.string.bulk_all_on
                        BulkOutputState.OFF -> R.string.bulk_all_off
                        else -> R.string.bulk_mixed
                    }),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        val description = stringResource(label)
        // Mixed shows as off, so turning the switch on from a mixed state sends true and asks that
        // every event be switched on.
        Switch(
            checked = state == BulkOutputState.ON,
            onCheckedChange = onChange,
            enabled = !busy && state != BulkOutputState.EMPTY,
            modifier = Modifier.semantics { contentDescription = description }
        )
    }
}
