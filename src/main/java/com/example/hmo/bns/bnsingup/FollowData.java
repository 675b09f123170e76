/*
 * Holds either a Topic or a City, tagged by followType. Each constructor sets the tag and exactly
 * one of the two fields, so the other getter returns null and callers check getFollowType before
 * reading.
 */
package com.example.hmo.bns.bnsingup;

import com.example.hmo.bns.models.City;
import com.example.hmo.bns.models.Topic;

/** One entry of the follow screen: a topic or a city. */
public class FollowData {
    private final FollowType followType;
    private Topic topic;
    private City city;

    public FollowData(Topic topic) {
        this.followType = FollowType.TOPIC;
        this.topic = topic;
    }

    public FollowData(City city) {
        this.followType = FollowType.CITY;
        this.city = city;
    }

    public FollowType getFollowType() {
        return followType;
    }

    public Topic getTopic() {
        return topic;
    }

    public City getCity() {
        return city;
    }
}
