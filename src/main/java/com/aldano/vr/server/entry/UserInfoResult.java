/*
 * Maps the user info reply, whose data is the User itself.
 */
package com.aldano.vr.server.entry;

/**
 * User info (user/user_info).
 */
public class UserInfoResult extends ResponseResult {

    private User data;

    public User getData() {
        return data;
    }
}
