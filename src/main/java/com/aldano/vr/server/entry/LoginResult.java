/*
 * Maps a login reply, where the User sits one level down at data.user, unlike UserInfoResult,
 * whose data is the User itself.
 */
package com.aldano.vr.server.entry;

/**
 * Reply to a login (login/do_login, login/app_login).
 */
public class LoginResult extends ResponseResult {

    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        private User user;

        public User getUser() {
            return user;
        }
    }
}
