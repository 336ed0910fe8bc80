package com.cytavex.hss;

public final class R {
    private R() {}

    public static final class attr {
        public static final int audioDrawable = 0x7f040032;
        public static final int captionsDrawable = 0x7f04005c;
        public static final int closeDrawable = 0x7f040094;
        public static final int controlsBackground = 0x7f0400c6;
        public static final int controlsLayout = 0x7f0400c7;
        public static final int fullscreenDrawable = 0x7f0400ff;
        public static final int hssPlayerViewStyle = 0x7f04010c;
        public static final int nextDrawable = 0x7f0401b6;
        public static final int pauseDrawable = 0x7f0401cb;
        public static final int playDrawable = 0x7f0401cc;
        public static final int previousDrawable = 0x7f0401d5;
        public static final int ratioDrawable = 0x7f0401df;
        public static final int seekBackground = 0x7f0401f0;
        public static final int seekThumbDrawable = 0x7f0401f2;
        public static final int trackSelectionBackground = 0x7f040258;
        public static final int trackSelectionItemLayout = 0x7f040259;
        public static final int trackSelectionTextColor = 0x7f04025a;
        public static final int windowedDrawable = 0x7f040276;

        private attr() {}
    }

    public static final class color {
        public static final int default_track_selection_color = 0x7f060066;

        private color() {}
    }

    public static final class drawable {
        public static final int cursor = 0x7f0800c4;
        public static final int cursor_active = 0x7f0800c5;
        public static final int default_audio = 0x7f0800c6;
        public static final int default_captions = 0x7f0800c7;
        public static final int default_close = 0x7f0800c8;
        public static final int default_fullscreen = 0x7f0800c9;
        public static final int default_next = 0x7f0800ca;
        public static final int default_pause = 0x7f0800cb;
        public static final int default_play = 0x7f0800cc;
        public static final int default_previous = 0x7f0800cd;
        public static final int default_ratio = 0x7f0800ce;
        public static final int default_seek_background = 0x7f0800cf;
        public static final int default_seek_thumb = 0x7f0800d0;
        public static final int default_windowed = 0x7f0800d1;
        public static final int icon_close = 0x7f0801bb;
        public static final int icon_close_active = 0x7f0801bc;
        public static final int icon_fullscreen = 0x7f0801bd;
        public static final int icon_fullscreen_active = 0x7f0801be;
        public static final int icon_language = 0x7f0801bf;
        public static final int icon_language_active = 0x7f0801c0;
        public static final int icon_language_disabled = 0x7f0801c1;
        public static final int icon_next = 0x7f0801c2;
        public static final int icon_next_active = 0x7f0801c3;
        public static final int icon_next_disabled = 0x7f0801c4;
        public static final int icon_pause = 0x7f0801c5;
        public static final int icon_pause_active = 0x7f0801c6;
        public static final int icon_play = 0x7f0801c7;
        public static final int icon_play_active = 0x7f0801c8;
        public static final int icon_playlist = 0x7f0801c9;
        public static final int icon_playlist_active = 0x7f0801ca;
        public static final int icon_playlist_disabled = 0x7f0801cb;
        public static final int icon_previous = 0x7f0801cc;
        public static final int icon_previous_active = 0x7f0801cd;
        public static final int icon_previous_disabled = 0x7f0801ce;
        public static final int icon_ratio = 0x7f0801cf;
        public static final int icon_ratio_active = 0x7f0801d0;
        public static final int icon_ratio_disabled = 0x7f0801d1;
        public static final int icon_subtitles = 0x7f0801d2;
        public static final int icon_subtitles_active = 0x7f0801d3;
        public static final int icon_subtitles_disabled = 0x7f0801d4;
        public static final int icon_windowed = 0x7f0801d5;
        public static final int icon_windowed_active = 0x7f0801d6;
        public static final int progress_bg = 0x7f080202;
        public static final int progress_primary = 0x7f080203;
        public static final int progress_secondary = 0x7f080204;

        private drawable() {}
    }

    public static final class id {
        public static final int audioButton = 0x7f090039;
        public static final int bufferingIndicator = 0x7f090049;
        public static final int captionsButton = 0x7f09005a;
        public static final int closeButton = 0x7f09009e;
        public static final int controlsContainer = 0x7f0900b0;
        public static final int durationView = 0x7f0900d0;
        public static final int fullscreenButton = 0x7f09011e;
        public static final int nextButton = 0x7f090211;
        public static final int playPauseButton = 0x7f090226;
        public static final int positionSlider = 0x7f090229;
        public static final int positionView = 0x7f09022a;
        public static final int previousButton = 0x7f09022b;
        public static final int ratioButton = 0x7f090231;
        public static final int statusView = 0x7f0902e2;
        public static final int subtitlesContainer = 0x7f0902e9;
        public static final int surfaceView = 0x7f0902ea;

        private id() {}
    }

    public static final class layout {
        public static final int default_track_item = 0x7f0c002c;
        public static final int player_layout_default = 0x7f0c00a3;

        private layout() {}
    }

    public static final class raw {
        public static final int truststore = 0x7f0f0000;

        private raw() {}
    }

    public static final class string {
        public static final int hss_sdk_name = 0x7f100113;
        public static final int player_error_drm = 0x7f10014d;
        public static final int player_error_generic = 0x7f10014e;
        public static final int player_error_rooted = 0x7f10014f;
        public static final int player_error_tv_output = 0x7f100150;
        public static final int player_error_update_components = 0x7f100151;
        public static final int player_track_unselected = 0x7f100152;

        private string() {}
    }

    public static final class style {
        public static final int Theme_HSS = 0x7f110163;
        public static final int hssPlayerViewStyleDefault = 0x7f1101d3;

        private style() {}
    }

    public static final class styleable {
        public static final int[] HSSPlayerView = {
            0x7f040032, 0x7f04005c, 0x7f040094, 0x7f0400c6, 0x7f0400c7,
            0x7f0400ff, 0x7f0401b6, 0x7f0401cb, 0x7f0401cc, 0x7f0401d5,
            0x7f0401df, 0x7f0401f0, 0x7f0401f2, 0x7f040258, 0x7f040259,
            0x7f04025a, 0x7f040276
        };

        public static final int HSSPlayerView_audioDrawable = 0;
        public static final int HSSPlayerView_captionsDrawable = 1;
        public static final int HSSPlayerView_closeDrawable = 2;
        public static final int HSSPlayerView_controlsBackground = 3;
        public static final int HSSPlayerView_controlsLayout = 4;
        public static final int HSSPlayerView_fullscreenDrawable = 5;
        public static final int HSSPlayerView_nextDrawable = 6;
        public static final int HSSPlayerView_pauseDrawable = 7;
        public static final int HSSPlayerView_playDrawable = 8;
        public static final int HSSPlayerView_previousDrawable = 9;
        public static final int HSSPlayerView_ratioDrawable = 10;
        public static final int HSSPlayerView_seekBackground = 11;
        public static final int HSSPlayerView_seekThumbDrawable = 12;
        public static final int HSSPlayerView_trackSelectionBackground = 13;
        public static final int HSSPlayerView_trackSelectionItemLayout = 14;
        public static final int HSSPlayerView_trackSelectionTextColor = 15;
        public static final int HSSPlayerView_windowedDrawable = 16;

        private styleable() {}
    }
}
