package com.aldano.vr.server.entry;

import java.util.List;

/**
 * Banner list (home/banner_list); video/video_related answers in the same shape, so Banner also
 * carries the video fields.
 */
public class BannerResult extends ResponseResult {

    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        private boolean nextPageStatus;
        private List<Banner> list;

        public boolean isNextPageStatus() {
            return nextPageStatus;
        }

        public List<Banner> getList() {
            return list;
        }
    }

    public static class Banner {
        private String videoPoster;
        private int uploadStatus;
        /**
         * Set on the client by BannerView (2 = related-video strip); not part of the reply.
         */
        private transient int bannerType;
        private String imgUrl;
        private String title;
        /**
         * 1 game (bvalue is the gid), 2 video (bvalue is the vid), 4 image only.
         */
        private int btype;
        private String tags;
        /**
         * btype 2: seconds as text; btype 1: size text.
         */
        private String duratSize;
        private long duration;
        private int vid;
        private int typeId;
        private String bvalue;

        public String getVideoPoster() {
            return videoPoster;
        }

        public void setVideoPoster(String videoPoster) {
            this.videoPoster = videoPoster;
        }

        public int getUploadStatus() {
            return uploadStatus;
        }

        public int getBannerType() {
            return bannerType;
        }

        public void setBannerType(int bannerType) {
            this.bannerType = bannerType;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTitle() {
            return title;
        }

        public int getBtype() {
            return btype;
        }

        public String getTags() {
            return tags;
        }

        public String getDuratSize() {
            return duratSize;
        }

        public long getDuration() {
            return duration;
        }

        public int getVid() {
            return vid;
        }

        public int getTypeId() {
            return typeId;
        }

        public String getBvalue() {
            return bvalue;
        }
    }
}
