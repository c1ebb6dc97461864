package com.aldano.vr.server.entry;

/**
 * Holds the hot column type listed by HotResult.
 */
public class HotDetailResult {

    public static class Hot {
        /**
         * The column id, used as columnId for home/column_video.
         */
        private int cid;
        private String title;
        private String icon;

        public int getCid() {
            return cid;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }
    }
}
