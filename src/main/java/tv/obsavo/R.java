package tv.obsavo;

public final class R {
    public static final class drawable {
        public static final int exo_controls_fastforward = 2130837958;
        public static final int exo_controls_next = 2130837959;
        public static final int exo_controls_pause = 2130837960;
        public static final int exo_controls_play = 2130837961;
        public static final int exo_controls_previous = 2130837962;
        public static final int exo_controls_rewind = 2130837963;
        public static final int transparent = 2130838253;
    }

    public static final class id {
        public static final int anywhereplayer = 2131624060;
        public static final int control = 2131624131;
        public static final int ffwd = 2131624123;
        public static final int fit = 2131623946;
        public static final int fixed_height = 2131623947;
        public static final int fixed_width = 2131623948;
        public static final int mediacontroller_progress = 2131624126;
        public static final int next = 2131624124;
        public static final int play = 2131624122;
        public static final int prev = 2131624120;
        public static final int rew = 2131624121;
        public static final int shutter = 2131624129;
        public static final int subtitles = 2131624130;
        public static final int textBanUser = 2131624064;
        public static final int textDebugInfo = 2131624062;
        public static final int textFingerPrint = 2131624065;
        public static final int textWaterMark = 2131624063;
        public static final int time = 2131624127;
        public static final int time_current = 2131624125;
        public static final int videoMain = 2131624359;
        public static final int video_frame = 2131624128;
        public static final int debug_text_view;
        public static final int playerContainer;
        public static final int root;
        public static final int simple_player;
        public static final int textSubtitle;
        public static final int videoSurface;

        static {
            debug_text_view = 2131624361;
            playerContainer = 2131624061;
            root = 2131624638;
            simple_player = 2131624362;
            textSubtitle = 2131624369;
            videoSurface = 2131624368;
        }
    }

    public static final class layout {
        public static final int anywhere_player = 2130903065;
        public static final int exo_playback_control_view = 2130903089;
        public static final int exo_simple_player_view = 2130903090;
        public static final int list_divider = 2130903103;
        public static final int player_exo2 = 2130903130;
        public static final int player_native = 2130903132;
        public static final int player_nxp = 2130903133;
        public static final int track_selection_dialog = 2130903234;
    }

    public static final class string {
        public static final int drm_error_not_supported = 2131230807;
        public static final int drm_error_unknown = 2131230808;
        public static final int drm_error_unsupported_scheme = 2131230809;
        public static final int enable_random_adaptation = 2131230810;
        public static final int exo_controls_fastforward_description = 2131230765;
        public static final int exo_controls_next_description = 2131230766;
        public static final int exo_controls_pause_description = 2131230767;
        public static final int exo_controls_play_description = 2131230768;
        public static final int exo_controls_previous_description = 2131230769;
        public static final int exo_controls_rewind_description = 2131230770;
        public static final int exo_controls_stop_description = 2131230771;
        public static final int selection_default = 2131230813;
        public static final int selection_default_none = 2131230814;
        public static final int selection_disabled = 2131230815;
    }

    public static final class style {
        public static final int ExoMediaButton = 2131361960;
        public static final int ExoMediaButton_FastForward = 2131361961;
        public static final int ExoMediaButton_Next = 2131361962;
        public static final int ExoMediaButton_Previous = 2131361963;
        public static final int ExoMediaButton_Rewind = 2131361964;
    }

    public static final class attr {
        public static final int fastforward_increment = 2130771970;
        public static final int resize_mode = 2130771980;
        public static final int rewind_increment = 2130771981;
        public static final int show_timeout = 2130771983;
        public static final int use_controller = 2130772102;
        public static final int use_texture_view = 2130772103;
    }

    public static final class styleable {
        public static final int[] AspectRatioFrameLayout = new int[]{2130771980};
        public static final int AspectRatioFrameLayout_resize_mode = 0;
        public static final int[] PlaybackControlView = new int[]{2130771970, 2130771981, 2130771983};
        public static final int PlaybackControlView_fastforward_increment = 0;
        public static final int PlaybackControlView_rewind_increment = 1;
        public static final int PlaybackControlView_show_timeout = 2;
        public static final int[] SimpleExoPlayerView = new int[]{2130771970, 2130771980, 2130771981, 2130771983, 2130772102, 2130772103};
        public static final int SimpleExoPlayerView_fastforward_increment = 0;
        public static final int SimpleExoPlayerView_resize_mode = 1;
        public static final int SimpleExoPlayerView_rewind_increment = 2;
        public static final int SimpleExoPlayerView_show_timeout = 3;
        public static final int SimpleExoPlayerView_use_controller = 4;
        public static final int SimpleExoPlayerView_use_texture_view = 5;
    }

    public static final class xml {
        public static final int resource = 2131099648;
    }
}
