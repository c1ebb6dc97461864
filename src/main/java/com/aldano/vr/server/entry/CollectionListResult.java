/*
 * Models a paged list reply: status and message come from ResponseResult, data holds an Item, and
 * Item holds a next-page flag and a list of History entries. Each History is a flat record of one
 * video entry with its ids, titles, links, game fields and counters, exposed through plain getters
 * and setters. The one exception is isCheck, a public field with no accessors.
 */
package com.aldano.vr.server.entry;

import java.util.List;

public class CollectionListResult extends ResponseResult{


    /**
     * Stays null until setData is called, so callers must check it before reading the list.
     */
    private Item data;

    public Item getData() {
        return data;
    }

    public void setData(Item data) {
        this.data = data;
    }

    public static class Item {
        /**
         * Defaults to false; nothing here derives it from the list, so it holds only what was set.
         */
        private boolean nextPageStatus;
        /**
         * May be null as well as empty; no default list is created.
         */
        private List<History> list;

        public boolean isNextPageStatus() {
            return nextPageStatus;
        }

        public void setNextPageStatus(boolean nextPageStatus) {
            this.nextPageStatus = nextPageStatus;
        }

        public List<History> getList() {
            return list;
        }

        public void setList(List<History> list) {
            this.list = list;
        }

        /**
         * Carries no logic; each getter or setter reads or writes exactly one field.
         */
        public static class History {
            private String androidDownurl;

            private int typeId;

            private String gameIcon;

            private int uploadStatus;
            private int gid;
            /**
             * Held as a long, unlike the int counters; this code fixes no unit.
             */
            private long duration;
            private String gameSize;

            private int cid;
            private int vid;
            private String title;
            private String tags;
            private String subtitle;
            private String stnUrl;
            /**
             * Stored as a float, so fractional scores are kept.
             */
            private float score;
            private String videoPoster;
            private String downloadUrl;
            private String streamMd5;
            /**
             * Play count as an int, 0 when never set.
             */
            private int playNum;

            public String getAndroidDownurl() {
                return androidDownurl;
            }

            public void setAndroidDownurl(String androidDownurl) {
                this.androidDownurl = androidDownurl;
            }

            public int getTypeId() {
                return typeId;
            }

            public void setTypeId(int typeId) {
                this.typeId = typeId;
            }

            public String getGameIcon() {
                return gameIcon;
            }

            public void setGameIcon(String gameIcon) {
                this.gameIcon = gameIcon;
            }

            public int getUploadStatus() {
                return uploadStatus;
            }

            public void setUploadStatus(int uploadStatus) {
                this.uploadStatus = uploadStatus;
            }

            public int getGid() {
                return gid;
            }

            public void setGid(int gid) {
                this.gid = gid;
            }

            public long getDuration() {
                return duration;
            }

            public void setDuration(long duration) {
                this.duration = duration;
            }

            public String getGameSize() {
                return gameSize;
            }

            public void setGameSize(String gameSize) {
                this.gameSize = gameSize;
            }

            public int getCid() {
                return cid;
            }

            public void setCid(int cid) {
                this.cid = cid;
            }

            public int getVid() {
                return vid;
            }

            public void setVid(int vid) {
                this.vid = vid;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getTags() {
                return tags;
            }

            public void setTags(String tags) {
                this.tags = tags;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public void setSubtitle(String subtitle) {
                this.subtitle = subtitle;
            }

            public String getStnUrl() {
                return stnUrl;
            }

            public void setStnUrl(String stnUrl) {
                this.stnUrl = stnUrl;
            }

            public float getScore() {
                return score;
            }

            public void setScore(float score) {
                this.score = score;
            }

            public String getVideoPoster() {
                return videoPoster;
            }

            public void setVideoPoster(String videoPoster) {
                this.videoPoster = videoPoster;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public void setDownloadUrl(String downloadUrl) {
                this.downloadUrl = downloadUrl;
            }

            public String getStreamMd5() {
                return streamMd5;
            }

            public void setStreamMd5(String streamMd5) {
                this.streamMd5 = streamMd5;
            }

            public int getPlayNum() {
                return playNum;
            }

            public void setPlayNum(int playNum) {
                this.playNum = playNum;
            }
            /**
             * Public and outside the getter/setter pattern, so it can be toggled directly on each
             * entry; it starts false for every new History.
             */
            public boolean isCheck;
        }
    }
}
