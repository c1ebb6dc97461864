/*
 * Read-only model of a paged video list response: the inherited status and message sit beside
 * data, whose Item holds a list of Video records. No member has a setter, so values arrive only
 * through field-based JSON mapping, where each field name must match its response key; renaming a
 * field leaves it at its default without any error.
 */
package com.aldano.vr.server.entry;

import java.util.List;

/**
 * Paged video list (home/video_list, home/column_video).
 */
public class VideoResult extends ResponseResult {

    /**
     * Stays null when the response carries no data object, so callers must check it before calling
     * getList.
     */
    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        private List<Video> list;

        public List<Video> getList() {
            return list;
        }

        public static class Video {
            private int vid;
            private int typeId;
            private String title;
            private String subtitle;
            private String tags;
            /**
             * Seconds.
             */
            private long duration;
            private String videoPoster;
            private int uploadStatus;

            public int getVid() {
                return vid;
            }

            public int getTypeId() {
                return typeId;
            }

            public String getTitle() {
                return title;
            }

            public String getSubtitle() {
                return subtitle;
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
