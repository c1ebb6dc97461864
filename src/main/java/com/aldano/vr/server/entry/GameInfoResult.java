/*
 * Maps the game detail reply: data carries the game's text, icon, size, Android download link, its
 * screenshot list and the counters a detail screen shows. The counters and isCollect have setters,
 * so they can be changed on the client after the reply. Each setter changes only its own field, so
 * changing isCollect leaves collectNum as it was.
 */
package com.aldano.vr.server.entry;

import java.util.List;

/**
 * Game detail (game/game_detail).
 */
public class GameInfoResult extends ResponseResult {

    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        private int gid;
        private String title;
        private String tags;
        private String years;
        private String gameDesc;
        private String gameIcon;
        /**
         * MB, as text.
         */
        private String gameSize;
        private String androidRequire;
        private String androidDownurl;
        /**
         * Each ImageUrl wraps a single imgUrl string; the field has no initializer, so it stays
         * null unless the reply fills it, and callers check it before use.
         */
        private List<ImageUrl> gameBannerList;
        /**
         * 0 not collected.
         */
        private int isCollect;
        private int collectNum;
        private int shareNum;
        private int commentNum;
        private int downloadNum;

        public int getGid() {
            return gid;
        }

        public String getTitle() {
            return title;
        }

        public String getTags() {
            return tags;
        }

        public String getYears() {
            return years;
        }

        public String getGameDesc() {
            return gameDesc;
        }

        public String getGameIcon() {
            return gameIcon;
        }

        public String getGameSize() {
            return gameSize;
        }

        public String getAndroidRequire() {
            return androidRequire;
        }

        public String getAndroidDownurl() {
            return androidDownurl;
        }

        public List<ImageUrl> getGameBannerList() {
            return gameBannerList;
        }

        public int getIsCollect() {
            return isCollect;
        }

        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        public int getCollectNum() {
            return collectNum;
        }

        /**
         * Nothing here links this to isCollect: a caller that flips isCollect from 0 to 1 raises
         * this itself, say from 41 to 42.
         */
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
    }

    /**
     * One screenshot of a game.
     */
    public static class ImageUrl {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
