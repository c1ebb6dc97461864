/*
 * Maps a paged comment reply: data holds one page of Comment entries plus nextPageStatus. Comment
 * has setters as well as getters, so a comment can also be built on the client. Its cid and cuser
 * carry the same names as the two fields PublishCommentResult returns for a newly published
 * comment.
 */
package com.aldano.vr.server.entry;

import java.util.List;

/**
 * Paged comment list of a video or game.
 */
public class CommentResult extends ResponseResult {

    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        /**
         * The server's flag for whether a further page of comments can be asked for.
         */
        private boolean nextPageStatus;
        private List<Comment> list;

        public boolean isNextPageStatus() {
            return nextPageStatus;
        }

        public List<Comment> getList() {
            return list;
        }
    }

    public static class Comment {
        private int cid;
        private int cuser;
        private int vid;
        private int gid;
        private String username;
        private String content;
        private String headpic;
        private String headpicthumb;
        /**
         * Seconds.
         */
        private long commentTime;

        public void setCid(int cid) {
            this.cid = cid;
        }

        public void setCuser(int cuser) {
            this.cuser = cuser;
        }

        public void setVid(int vid) {
            this.vid = vid;
        }

        public void setGid(int gid) {
            this.gid = gid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setHeadpic(String headpic) {
            this.headpic = headpic;
        }

        public String getHeadpicthumb() {
            return headpicthumb;
        }

        public void setHeadpicthumb(String headpicthumb) {
            this.headpicthumb = headpicthumb;
        }

        /**
         * Seconds, so multiply by 1000 before handing it to anything that counts milliseconds: 90
         * becomes 90000.
         */
        public long getCommentTime() {
            return commentTime;
        }

        public void setCommentTime(long commentTime) {
            this.commentTime = commentTime;
        }
    }
}
