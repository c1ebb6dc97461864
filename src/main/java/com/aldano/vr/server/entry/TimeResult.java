/*
 * Maps the server time reply; time is kept as the text the server sends, with no parsing here.
 */
package com.aldano.vr.server.entry;

/**
 * Server time (login/service_time).
 */
public class TimeResult extends ResponseResult {

    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        private String time;

        public String getTime() {
            return time;
        }
    }
}
