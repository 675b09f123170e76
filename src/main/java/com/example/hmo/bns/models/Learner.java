package com.example.hmo.bns.models;

import android.content.Context;

import com.example.hmo.bns.data.DBS;

/** Learns the user's interests from what they engage with. */
public class Learner {

    /** Adds weight read-hits to the news item's topic ratio and one to each of its keywords. */
    public static void engage(Context context, News news, int weight) {
        try {
            DBS.getInstance(context);
            if (news.getTopic() != null) {
                for (int i = 0; i < weight; i++) DBS.incrementRatio(Ratio.TOPICS, news.getTopic().getId(), true);
            }
            for (String keyword : news.getKeywords().split(",")) {
                if (!keyword.trim().isEmpty()) DBS.incrementKeywordRatio(keyword, news, true);
            }
        } catch (Exception ignored) {
        }
    }
}
