/*
 * Holds the logged-in user's profile. RT stores it as Gson JSON in shared preferences and reads it
 * back at start, so renaming a field drops that value from a user saved earlier.
 */
package com.aldano.vr.server.entry;

import java.io.Serializable;

/**
 * The logged-in user; RT keeps it across restarts.
 */
public class User implements Serializable {
    /**
     * Has no setter; RT.getUserInfo sends it to fetch this user's info.
     */
    private int uid;
    private String username;
    private String phone;
    private String headpic;
    private String headpicthumb;

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadpic() {
        return headpic;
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
}
