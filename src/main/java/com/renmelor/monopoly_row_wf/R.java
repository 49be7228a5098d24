package com.renmelor.monopoly_row_wf;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static int aas_logo = 2130837504;
        public static int adc_notification_icon = 2130837505;
        public static int downloadsplash = 2130837506;
        public static int icon = 2130837507;
        public static int icon_background = 2130837508;
        public static int icon_foreground = 2130837509;
        public static int round_icon = 2130837510;
    }

    public static final class id {
        public static int appIcon = 2131099666;
        public static int bottomView = 2131099656;
        public static int buttonAccept = 2131099652;
        public static int buttonEULA = 2131099651;
        public static int buttonPrivacy = 2131099650;
        public static int cancelButton = 2131099664;
        public static int description = 2131099672;
        public static int downloaderDashboard = 2131099655;
        public static int imageView = 2131099648;
        public static int messageText = 2131099662;
        public static int messageView = 2131099661;
        public static int notificationLayout = 2131099665;
        public static int okButton = 2131099663;
        public static int pauseButton = 2131099660;
        public static int progressBar = 2131099658;
        public static int progressText = 2131099659;
        public static int progressView = 2131099654;
        public static int progress_bar = 2131099671;
        public static int progress_bar_frame = 2131099670;
        public static int progress_text = 2131099667;
        public static int splashView = 2131099653;
        public static int statusText = 2131099657;
        public static int textContent = 2131099673;
        public static int textViewHeading = 2131099649;
        public static int time_remaining = 2131099669;
        public static int title = 2131099668;
    }

    public static final class layout {
        public static int active_acceptance_screen = 2130903040;
        public static int downloader = 2130903041;
        public static int status_bar_ongoing_event_progress_bar = 2130903042;
        public static int text_view = 2130903043;
    }

    public static final class string {
        public static int FE_About_Body_PrivacyPolicy = 2130968623;
        public static int FE_About_Body_TermsOfService = 2130968624;
        public static int FE_Acceptance_Accept = 2130968620;
        public static int FE_Acceptance_Body = 2130968621;
        public static int FE_Acceptance_EULA = 2130968622;
        public static int FE_NO_GP_Account = 2130968625;
        public static int STR_PERMISSION_CANCEL = 2130968630;
        public static int STR_PERMISSION_OK = 2130968631;
        public static int STR_PERMISSION_TEXT = 2130968629;
        public static int ST_EULA = 2130968626;
        public static int ST_PP = 2130968628;
        public static int ST_TOS = 2130968627;
        public static int app_name = 2130968618;
        public static int downloader_Confirm = 2130968584;
        public static int downloader_Confirm3GNetwork = 2130968617;
        public static int downloader_ConfirmCellDownload = 2130968585;
        public static int downloader_Continue = 2130968580;
        public static int downloader_Pause = 2130968578;
        public static int downloader_Quit = 2130968583;
        public static int downloader_Resume = 2130968579;
        public static int downloader_Retry = 2130968577;
        public static int downloader_Start = 2130968576;
        public static int downloader_VerificationFailed = 2130968582;
        public static int downloader_Verifying = 2130968581;
        public static int icon_name = 2130968619;
        public static int kilobytes_per_second = 2130968614;
        public static int license_failed = 2130968588;
        public static int notification_download_complete = 2130968586;
        public static int notification_download_failed = 2130968587;
        public static int oncomplete_notification_text = 2130968613;
        public static int state_completed = 2130968594;
        public static int state_connecting = 2130968592;
        public static int state_downloading = 2130968593;
        public static int state_failed = 2130968606;
        public static int state_failed_cancelled = 2130968605;
        public static int state_failed_fetching_url = 2130968603;
        public static int state_failed_sdcard_full = 2130968604;
        public static int state_failed_unlicensed = 2130968602;
        public static int state_fetching_url = 2130968591;
        public static int state_idle = 2130968590;
        public static int state_paused_by_request = 2130968597;
        public static int state_paused_network_setup_failure = 2130968596;
        public static int state_paused_network_unavailable = 2130968595;
        public static int state_paused_roaming = 2130968600;
        public static int state_paused_sdcard_unavailable = 2130968601;
        public static int state_paused_wifi_disabled = 2130968599;
        public static int state_paused_wifi_unavailable = 2130968598;
        public static int state_unknown = 2130968589;
        public static int text_0_24 = 2130968608;
        public static int text_100 = 2130968612;
        public static int text_25_49 = 2130968609;
        public static int text_50_74 = 2130968610;
        public static int text_75_99 = 2130968611;
        public static int text_button_cancel_verify = 2130968607;
        public static int time_remaining = 2130968615;
        public static int time_remaining_notification = 2130968616;
    }

    public static final class style {
        public static int ButtonBackground = 2131034119;
        public static int FullHeightDialog = 2131034116;
        public static int NotificationText = 2131034114;
        public static int NotificationTextShadow = 2131034117;
        public static int NotificationTitle = 2131034118;
        public static int Theme_NoBackgroundFullscreen = 2131034113;
        public static int ThemeSelector = 2131034120;
        public static int TitledDialog = 2131034115;
        public static int noAnimTheme = 2131034112;
    }
}
