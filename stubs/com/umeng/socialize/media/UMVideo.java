// Stand-in (plain) for the social service: a video to share, by URL.
package com.umeng.socialize.media;

public class UMVideo {

    private String url;

    public UMVideo(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "video " + url;
    }
}
