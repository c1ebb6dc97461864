/*
 * Pairs two VideoResult.Item.Video entries as a left and a right slot; either may be null, and the
 * class does not extend ResponseResult.
 */
package com.aldano.vr.server.entry;

public class VideoInfoArrayResult {
    private VideoResult.Item.Video dataLeft;
    private VideoResult.Item.Video dataRight;

    public VideoResult.Item.Video getDataLeft() {
        return dataLeft;
    }

    public void setDataLeft(VideoResult.Item.Video dataLeft) {
        this.dataLeft = dataLeft;
    }

    public VideoResult.Item.Video getDataRight() {
        return dataRight;
    }

    public void setDataRight(VideoResult.Item.Video dataRight) {
        this.dataRight = dataRight;
    }
}
