/*
 * Maps the avatar upload reply: data gives the uploaded headpic and headpicthumb, the same two
 * fields User has setters for.
 */
package com.aldano.vr.server.entry;

/**
 * Reply to an avatar upload (user/upload_headpic).
 */
public class HeadResult extends ResponseResult {

    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        private String headpic;
        private String headpicthumb;

        public String getHeadpic() {
            return headpic;
        }

        public String getHeadpicthumb() {
            return headpicthumb;
        }
    }
}
