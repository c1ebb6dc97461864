/*
 * Read-only model of a paged watch history response, shaped like the video list one: data holds an
 * Item whose list holds History records. These are filled by field-based JSON mapping, with no
 * setters.
 */
package com.aldano.vr.server.entry;

import java.util.List;

/**
 * Paged watch history (user/watch_history).
 */
public class WatchHistoryListResult extends ResponseResult {

    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        private List<History> list;

        public List<History> getList() {
            return list;
        }

        /**
         * Because the selection flag is transient, JSON mapping skips it in both directions, so it
         * starts false on every parsed record and is never sent back to the server.
         */
        public static class History {
            private int vid;
            private String title;
            private String tags;
            /**
             * Seconds.
             */
            private long duration;
            private String videoPoster;
            private int uploadStatus;
            /**
             * Client-side edit selection.
             */
            public transient boolean isCheck;

            public int getVid() {
                return vid;
            }

            public String getTitle() {
                return title;
            }

            public String getTags() {
                return tags;
            }

            public long getDuration() {
                return duration;
            }

            public String getVideoPoster() {
                return videoPoster;
            }

            public int getUploadStatus() {
                return uploadStatus;
            }
        }
    }
}
