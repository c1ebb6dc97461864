package com.aldano.vr.server.entry;

/**
 * Reply to a published comment: the new comment's id and its author's uid.
 */
public class PublishCommentResult extends ResponseResult {

    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        private int cid;
        private int cuser;

        public int getCid() {
            return cid;
        }

        public int getCuser() {
            return cuser;
        }
    }
}
