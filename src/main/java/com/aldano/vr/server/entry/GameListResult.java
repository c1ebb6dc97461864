/*
 * Maps a paged game list reply: data holds one page of Game entries and nextPageStatus. Game is
 * nested inside Item, so outside code names it GameListResult.Item.Game. It carries fewer fields
 * than GameInfoResult.Item: the same gid, title, tags, gameSize, gameIcon and androidDownurl, plus
 * typeId.
 */
package com.aldano.vr.server.entry;

import java.util.List;

/**
 * Paged game list (home/game_list, game/game_related).
 */
public class GameListResult extends ResponseResult {

    private Item data;

    public Item getData() {
        return data;
    }

    public static class Item {
        private boolean nextPageStatus;
        private List<Game> list;

        public boolean isNextPageStatus() {
            return nextPageStatus;
        }

        public List<Game> getList() {
            return list;
        }

        public static class Game {
            private int gid;
            private int typeId;
            private String title;
            private String tags;
            private String gameSize;
            private String gameIcon;
            private String androidDownurl;

            public int getGid() {
                return gid;
            }

            public int getTypeId() {
                return typeId;
            }

            public String getTitle() {
                return title;
            }

            public String getTags() {
                return tags;
            }

            public String getGameSize() {
                return gameSize;
            }

            public String getGameIcon() {
                return gameIcon;
            }

            public String getAndroidDownurl() {
                return androidDownurl;
            }
        }
    }
}
