/*
 * Maps the video detail reply into Item, which also serves as a row of the download list.
 * ResourceDao can build an Item through the setters and hand it over with setData. Description,
 * years, star, icon, size, stnUrl and shareNum have no setter here, so an Item built that way
 * leaves them null or 0. The four transient fields are skipped by Gson and by Java serialization:
 * they never come from the reply and are lost when an Item is turned into JSON or serialized.
 */
package com.aldano.vr.server.entry;

/**
 * Video detail (video/video_detail); also the row model of the download list, filled from the
 * database by ResourceDao.
 */
public class VideoInfoResult extends ResponseResult {

    private Item data;

    public Item getData() {
        return data;
    }

    /**
     * Lets ResourceDao wrap an Item built from the database in a result object; nothing else in
     * this class sets data.
     */
    public void setData(Item data) {
        this.data = data;
    }

    public static class Item {
        private int vid;
        private String title;
        private String subtitle;
        private String tags;
        private String description;
        private String years;
        private String star;
        /**
         * Resolution, shown with "P" appended.
         */
        private String icon;
        /**
         * MB, as text.
         */
        private String size;
        /**
         * Seconds.
         */
        private long duration;
        private String videoPoster;
        private int uploadStatus;
        /**
         * Stream path handed to the player.
         */
        private String stnUrl;
        private String downloadUrl;
        private String streamMd5;
        /**
         * 0 not collected.
         */
        private int isCollect;
        private int collectNum;
        private int shareNum;
        private int commentNum;
        private int downloadNum;
        // Download list only: the time the row was saved and the download manager's state and file.
        private transient String time;
        private transient int downloadState;
        private transient String path;
        /**
         * Client-only selection mark for the download list; because it is transient, it starts
         * false on every Item read from JSON.
         */
        private transient boolean checked;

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

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public String getDescription() {
            return description;
        }

        public String getYears() {
            return years;
        }

        public String getStar() {
            return star;
        }

        /**
         * Resolution as text: a value of 1080 is shown as 1080P once the caller appends the P.
         */
        public String getIcon() {
            return icon;
        }

        /**
         * MB as text, not a number, so parse it before doing any arithmetic with it.
         */
        public String getSize() {
            return size;
        }

        /**
         * Seconds: 125 is 2 minutes 5 seconds (125 / 60 = 2, 125 % 60 = 5).
         */
        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getVideoPoster() {
            return videoPoster;
        }

        public void setVideoPoster(String videoPoster) {
            this.videoPoster = videoPoster;
        }

        public int getUploadStatus() {
            return uploadStatus;
        }

        public void setUploadStatus(int uploadStatus) {
            this.uploadStatus = uploadStatus;
        }

        public String getStnUrl() {
            return stnUrl;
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

        public int getIsCollect() {
            return isCollect;
        }

        /**
         * Stores the value as given and leaves collectNum unchanged, so a caller that flips
         * collection moves both, for example isCollect from 0 to 1 and collectNum from 9 to 10.
         */
        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        public int getCollectNum() {
            return collectNum;
        }

        public void setCollectNum(int collectNum) {
            this.collectNum = collectNum;
        }

        public int getShareNum() {
            return shareNum;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public void setCommentNum(int commentNum) {
            this.commentNum = commentNum;
        }

        public int getDownloadNum() {
            return downloadNum;
        }

        public void setDownloadNum(int downloadNum) {
            this.downloadNum = downloadNum;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setDownloadState(int downloadState) {
            this.downloadState = downloadState;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
