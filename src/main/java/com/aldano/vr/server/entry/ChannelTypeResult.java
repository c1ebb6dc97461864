/*
 * Maps the channel type reply, whose data is a JSON array read straight into a list of Type, each
 * pairing a numeric tid with its display name.
 */
package com.aldano.vr.server.entry;

import java.util.List;

/**
 * Channel types (home/type_list); data is a plain array.
 */
public class ChannelTypeResult extends ResponseResult {

    private List<Type> data;

    public List<Type> getData() {
        return data;
    }

    public static class Type {
        private int tid;
        private String name;

        public int getTid() {
            return tid;
        }

        public String getName() {
            return name;
        }
    }
}
