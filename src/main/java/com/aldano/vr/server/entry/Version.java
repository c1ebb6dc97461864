/*
 * Plain holder for version data with three strings and an int forcibly; unlike the reply classes
 * it does not extend ResponseResult.
 */
package com.aldano.vr.server.entry;

public class Version {
    private String newest;
    private String upload;
    private String notice;
    /**
     * An int rather than a boolean, 0 when unset.
     */
    private int forcibly;

    public int getForcibly() {
        return forcibly;
    }

    public void setForcibly(int forcibly) {
        this.forcibly = forcibly;
    }

    public String getNewest() {
        return newest;
    }

    public void setNewest(String newest) {
        this.newest = newest;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }


}
