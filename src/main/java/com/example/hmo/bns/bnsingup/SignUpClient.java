package com.example.hmo.bns.bnsingup;

import android.content.Context;

import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.tools.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Server calls of the follow screen (topics and cities to follow). Synchronous; a failed call
 * gives an empty list, as the screen's tasks use the result directly.
 */
public class SignUpClient {

    private static JSONObject call(Context ctx, String endpoint, Object... pairs) throws Exception {
        JSONObject body = new JSONObject();
        body.put("uid", User.getUser(ctx, false).getId());
        body.put("edition", Tools.defaultEdition(ctx));
        for (int i = 0; i + 1 < pairs.length; i += 2) body.put((String) pairs[i], pairs[i + 1]);
        return DAOG2.post(ctx, endpoint, body);
    }

    private static List<FollowData> cities(Context ctx, Object... pairs) {
        List<FollowData> l = new ArrayList<>();
        for (City c : cityList(ctx, "cities", pairs)) l.add(new FollowData(c));
        return l;
    }

    private static List<City> cityList(Context ctx, String endpoint, Object... pairs) {
        List<City> l = new ArrayList<>();
        try {
            JSONArray cities = call(ctx, endpoint, pairs).getJSONArray("cities");
            for (int i = 0; i < cities.length(); i++) l.add(DAOG2.toCity(cities.getJSONObject(i)));
        } catch (Exception ignored) {
        }
        return l;
    }

    private static List<Topic> topicList(Context ctx, String endpoint, Object... pairs) {
        List<Topic> l = new ArrayList<>();
        try {
            JSONArray topics = call(ctx, endpoint, pairs).getJSONArray("topics");
            for (int i = 0; i < topics.length(); i++) l.add(DAOG2.toTopic(topics.getJSONObject(i)));
        } catch (Exception ignored) {
        }
        return l;
    }

    /** The cities nearest to the position. */
    public static List<FollowData> getCitiesForUser(Context ctx, double lat, double lon) {
        return cities(ctx, "lat", lat, "lon", lon, "country", Tools.getUserCountry(ctx));
    }

    public static List<FollowData> getCountryTopCities(Context ctx) {
        return cities(ctx, "country", Tools.getUserCountry(ctx));
    }

    /** The edition's topics whose title contains the keyword (all of them for ""). */
    public static List<FollowData> searchTopics(Context ctx, String keyword) {
        List<FollowData> l = new ArrayList<>();
        for (Topic t : topicList(ctx, "topics", "search", keyword)) l.add(new FollowData(t));
        return l;
    }

    /** The next cities whose name contains the keyword, leaving out the comma-separated ids already shown. */
    public static List<FollowData> searchCities(Context ctx, String keyword, String ids) {
        return cities(ctx, "search", keyword, "ids", ids, "country", Tools.getUserCountry(ctx));
    }

    /** Replaces the user's followed topics and cities on the server. */
    public static void follow(Context ctx, List<Topic> topics, List<City> cities) {
        try {
            JSONArray topicIds = new JSONArray(), cityIds = new JSONArray();
            for (Topic topic : topics) topicIds.put(topic.getId());
            for (City city : cities) cityIds.put(city.getId());
            call(ctx, "followall", "topics", topicIds, "cities", cityIds);
        } catch (Exception ignored) {
        }
    }

    public static List<Topic> getUserFollowedTopics(Context ctx) {
        return topicList(ctx, "followedtopics");
    }

    public static List<City> getUserFollowedCities(Context ctx) {
        return cityList(ctx, "followedcities");
    }
}
