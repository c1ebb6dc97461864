/*
 * Paged reply for hot entries: data wraps an Item with a total count, a next-page flag and a list
 * that reuses the Hot type nested in HotDetailResult.
 */
package com.aldano.vr.server.entry;

import java.util.List;

public class HotResult extends ResponseResult{


    private Item data;

    public Item getData() {
        return data;
    }

    public void setData(Item data) {
        this.data = data;
    }


    public static class Item {
        /**
         * Stored separately and not computed from list.size().
         */
        private int count;
        private boolean nextPageStatus;
        private List<HotDetailResult.Hot> list;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isNextPageStatus() {
            return nextPageStatus;
        }

        public void setNextPageStatus(boolean nextPageStatus) {
            this.nextPageStatus = nextPageStatus;
        }

        public List<HotDetailResult.Hot> getList() {
            return list;
        }

        public void setList(List<HotDetailResult.Hot> list) {
            this.list = list;
        }
    }
}
