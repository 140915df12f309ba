/*
 * Forwards a search's category and keyword unchanged to Statistics.getInstance().searchKeyword.
 */
package com.taobao.statistic;

/**
 * The network facade that TBUserTrackProxy looks up by reflection.
 */
public class u {

    public static void searchKeyword(String category, String keyword) {
        Statistics.getInstance().searchKeyword(category, keyword);
    }
}
