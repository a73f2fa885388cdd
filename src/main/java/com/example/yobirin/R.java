package com.example.yobirin;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131165277;
        public static int ic_launcher_monochrome = 2131165278;
        public static int ic_notification = 2131165279;
        public static int ic_widget_bell = 2131165280;
        public static int widget_background = 2131165297;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;

        private mipmap() {
        }
    }

    public static final class xml {
        public static int locales_config = 2131820544;
        public static int next_event_widget_info = 2131820545;

        private xml() {
        }
    }

    public static final class bool {
        public static int calendar_auto_apply_execution_available = 2130968578;
        public static int calendar_auto_components_enabled = 2130968579;
        public static int calendar_follow_controls_available = 2130968580;
        public static int calendar_manual_apply_available = 2130968581;

        private bool() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2131034165;
        public static int widget_accent = 2131034204;
        public static int widget_background = 2131034205;
        public static int widget_muted = 2131034206;
        public static int widget_text = 2131034207;

        private color() {
        }
    }

    public static final class plurals {
        public static int bulk_delete_title = 2131558400;

        private plurals() {
        }
    }

    public static final class id {
        public static int widget_count = 2131230906;
        public static int widget_date = 2131230907;
        public static int widget_heading = 2131230908;
        public static int widget_root = 2131230909;
        public static int widget_timing = 2131230910;
        public static int widget_title = 2131230911;

        private id() {
        }
    }

    public static final class layout {
        public static int next_event_widget = 2131427359;

        private layout() {
        }
    }

    public static final class style {
        public static int Theme_Yobirin = 2131689743;

        private style() {
        }
    }

    public static final class string {
        public static int add_events = 2131623963;
        public static int alarm_is_ringing = 2131623964;
        public static int alarm_saved = 2131623965;
        public static int alarm_sound = 2131623966;
        public static int alarm_sound_enabled = 2131623967;
        public static int alarm_sound_picker_title = 2131623968;
        public static int alarm_status_applied = 2131623969;
        public static int alarm_status_cancel_help = 2131623970;
        public static int alarm_status_channel_help = 2131623971;
        public static int alarm_status_check = 2131623972;
        public static int alarm_status_checking = 2131623973;
        public static int alarm_status_checking_help = 2131623974;
        public static int alarm_status_day = 2131623975;
        public static int alarm_status_disabled = 2131623976;
        public static int alarm_status_due = 2131623977;
        public static int alarm_status_ended = 2131623978;
        public static int alarm_status_expired = 2131623979;
        public static int alarm_status_failed = 2131623980;
        public static int alarm_status_off = 2131623981;
        public static int alarm_status_on = 2131623982;
        public static int alarm_status_orphan_cleanup = 2131623983;
        public static int alarm_status_part = 2131623984;
        public static int alarm_status_past = 2131623985;
        public static int alarm_status_past_help = 2131623986;
        public static int alarm_status_pending = 2131623987;
        public static int alarm_status_pending_help = 2131623988;
        public static int alarm_status_permission_help = 2131623989;
        public static int alarm_status_processed = 2131623990;
        public static int alarm_status_receipt_note = 2131623991;
        public static int alarm_status_retry = 2131623992;
        public static int alarm_status_retry_done = 2131623993;
        public static int alarm_status_retry_failed = 2131623994;
        public static int alarm_status_retry_help = 2131623995;
        public static int alarm_status_ringing = 2131623996;
        public static int alarm_status_schedule_help = 2131623997;
        public static int alarm_status_snooze = 2131623998;
        public static int alarm_status_snoozed = 2131623999;
        public static int alarm_status_state_help = 2131624000;
        public static int alarm_status_switching_help = 2131624001;
        public static int alarm_status_thirty = 2131624002;
        public static int alarm_status_time = 2131624003;
        public static int alarm_status_unused = 2131624004;
        public static int alarm_vibration_enabled = 2131624005;
        public static int all_day = 2131624006;
        public static int all_day_day_before_notification = 2131624007;
        public static int all_day_day_before_off = 2131624008;
        public static int all_day_day_before_on = 2131624009;
        public static int all_day_has_no_alarm = 2131624010;
        public static int allow_notifications = 2131624011;
        public static int app_language = 2131624013;
        public static int app_name = 2131624014;
        public static int back = 2131624015;
        public static int bulk_all_off = 2131624016;
        public static int bulk_all_on = 2131624017;
        public static int bulk_cancel = 2131624018;
        public static int bulk_changed = 2131624019;
        public static int bulk_cleanup_pending = 2131624020;
        public static int bulk_delete = 2131624021;
        public static int bulk_delete_confirm = 2131624022;
        public static int bulk_delete_description = 2131624023;
        public static int bulk_deleted = 2131624024;
        public static int bulk_explanation = 2131624025;
        public static int bulk_failed = 2131624026;
        public static int bulk_mixed = 2131624027;
        public static int bulk_nothing = 2131624028;
        public static int bulk_saved = 2131624029;
        public static int bulk_sound = 2131624030;
        public static int bulk_title = 2131624031;
        public static int bulk_vibration = 2131624032;
        public static int bulk_working = 2131624033;
        public static int calendar_auto_allow = 2131624034;
        public static int calendar_auto_apply_consent = 2131624035;
        public static int calendar_auto_apply_title = 2131624036;
        public static int calendar_auto_pending_approval = 2131624037;
        public static int calendar_auto_permission_help = 2131624038;
        public static int calendar_auto_read_consent = 2131624039;
        public static int calendar_auto_read_title = 2131624040;
        public static int calendar_auto_timing_help = 2131624041;
        public static int calendar_follow_after = 2131624042;
        public static int calendar_follow_before = 2131624043;
        public static int calendar_follow_candidate = 2131624044;
        public static int calendar_follow_check = 2131624045;
        public static int calendar_follow_check_invalid = 2131624046;
        public static int calendar_follow_deferred = 2131624047;
        public static int calendar_follow_enable = 2131624048;
        public static int calendar_follow_error = 2131624049;
        public static int calendar_follow_identity_hold = 2131624050;
        public static int calendar_follow_no_baseline = 2131624051;
        public static int calendar_follow_permission = 2131624052;
        public static int calendar_follow_scope_consent = 2131624053;
        public static int calendar_follow_scope_summary = 2131624054;
        public static int calendar_follow_state_hold = 2131624055;
        public static int calendar_follow_summary = 2131624056;
        public static int calendar_follow_title = 2131624057;
        public static int calendar_follow_unavailable = 2131624058;
        public static int calendar_follow_unchanged = 2131624059;
        public static int calendar_follow_unsupported = 2131624060;
        public static int calendar_load_failed = 2131624061;
        public static int calendar_manual_apply = 2131624062;
        public static int calendar_manual_complete = 2131624063;
        public static int calendar_manual_confirmation = 2131624064;
        public static int calendar_manual_conflict = 2131624065;
        public static int calendar_manual_os_pending = 2131624066;
        public static int calendar_manual_retry = 2131624067;
        public static int calendar_permission_denied = 2131624068;
        public static int calendar_permission_settings = 2131624069;
        public static int calendar_provider_invalid = 2131624070;
        public static int channel_alarm = 2131624078;
        public static int channel_alarm_description = 2131624079;
        public static int channel_alarm_playback = 2131624080;
        public static int channel_alarm_playback_description = 2131624081;
        public static int channel_day_before = 2131624082;
        public static int channel_day_before_description = 2131624083;
        public static int channel_thirty_minutes = 2131624084;
        public static int channel_thirty_minutes_description = 2131624085;
        public static int choose = 2131624086;
        public static int day_before_notification = 2131624089;
        public static int day_before_status_off = 2131624090;
        public static int day_before_status_on = 2131624091;
        public static int default_alarm_sound = 2131624092;
        public static int delete = 2131624095;
        public static int edit_alarm = 2131624097;
        public static int end_date = 2131624098;
        public static int events_already_registered = 2131624099;
        public static int events_expired_before_registration = 2131624100;
        public static int exact_alarm_permission_needed = 2131624101;
        public static int exact_alarm_settings = 2131624102;
        public static int full_screen_alarm_access = 2131624103;
        public static int full_screen_alarm_action_failed = 2131624104;
        public static int full_screen_alarm_allowed = 2131624105;
        public static int full_screen_alarm_denied = 2131624106;
        public static int full_screen_alarm_settings = 2131624107;
        public static int full_screen_alarm_settings_failed = 2131624108;
        public static int full_screen_alarm_title = 2131624109;
        public static int import_schedule = 2131624110;
        public static int import_title = 2131624111;
        public static int invalid_date_range = 2131624114;
        public static int language_english = 2131624115;
        public static int language_help = 2131624116;
        public static int language_japanese = 2131624117;
        public static int language_system = 2131624118;
        public static int loading = 2131624119;
        public static int no_events_found = 2131624178;
        public static int no_registered_alarms = 2131624179;
        public static int notification_permission_needed = 2131624181;
        public static int notification_settings = 2131624182;
        public static int register_selected_count = 2131624185;
        public static int registered = 2131624186;
        public static int reminder_type_day_before = 2131624187;
        public static int reminder_type_thirty_minutes = 2131624188;
        public static int save = 2131624189;
        public static int settings = 2131624192;
        public static int snooze_alarm = 2131624193;
        public static int snooze_interval_fixed = 2131624194;
        public static int snooze_setting = 2131624195;
        public static int start_date = 2131624196;
        public static int stop_alarm = 2131624201;
        public static int thirty_minute_alarm = 2131624205;
        public static int ui_alarm_section = 2131624208;
        public static int ui_calendar_alarm = 2131624209;
        public static int ui_delete_event = 2131624210;
        public static int ui_delete_message = 2131624211;
        public static int ui_delete_title = 2131624212;
        public static int ui_empty_help = 2131624213;
        public static int ui_event_enabled = 2131624214;
        public static int ui_status_details = 2131624215;
        public static int ui_status_hide = 2131624216;
        public static int ui_switch_help = 2131624217;
        public static int untitled_event = 2131624218;
        public static int widget_all_day = 2131624219;
        public static int widget_both = 2131624220;
        public static int widget_day_before = 2131624221;
        public static int widget_day_before_nine = 2131624222;
        public static int widget_description = 2131624223;
        public static int widget_empty = 2131624224;
        public static int widget_name = 2131624225;
        public static int widget_next_event = 2131624226;
        public static int widget_no_active = 2131624227;
        public static int widget_other_count = 2131624228;
        public static int widget_read_failed = 2131624229;
        public static int widget_ringing = 2131624230;
        public static int widget_snoozed = 2131624231;
        public static int widget_thirty = 2131624232;

        private string() {
        }
    }
}
