package com.download.library;

@SuppressWarnings("all")
public final class R {

    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int download_file_download = 2131427402;
        public static final int download_click_open = 2131427397;
        public static final int download_coming_soon_download = 2131427398;
        public static final int download_current_downloaded_length = 2131427399;

        public static final int download_paused = 2131427403;
        public static final int download_download_fail = 2131427401;
        public static final int download_current_downloading_progress = 2131427400;
        public static final int download_trickter = 2131427405;
        public static final int download_tips = 2131427404;
    }

    public static final class xml {
        private xml() {
        }
        public static final int download_files_public = 2131623936;
    }
}
