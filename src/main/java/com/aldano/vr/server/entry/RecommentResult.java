/*
 * Maps the home tab's recommended block: one title and a videoList whose entries reuse
 * VideoResult.Item.Video, so both replies are read into the same video type.
 */
package com.aldano.vr.server.entry;

import java.util.List;

/**
 * Recommended videos of the home tab (home/recommend_list).
 */
public class RecommentResult extends ResponseResult {

    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        private String title;
        private List<VideoResult.Item.Video> videoList;

        public String getTitle() {
            return title;
        }

        public List<VideoResult.Item.Video> getVideoList() {
            return videoList;
        }
    }
}
