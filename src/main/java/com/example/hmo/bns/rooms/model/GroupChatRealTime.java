/*
 * Parsed answer of a room updates poll: new messages, ids of deleted messages, members typing, and
 * the count of pending join requests. from fills all four from the JSON. Missing arrays become
 * empty lists through RoomClient.list or the null-safe loop.
 */
package com.example.hmo.bns.rooms.model;

import com.example.hmo.bns.rooms.data.RoomClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What changed in a room after the last message the client has.
 */
public class GroupChatRealTime {
    private List<GroupMessage> newMessages;
    /**
     * Final and created up front, so from can append ids one at a time; the getter returns this
     * same list.
     */
    private final List<Integer> deletedMessages = new ArrayList<>();
    private List<GroupChatTyper> typers;
    private long numberOfJoinRequests;

    public static GroupChatRealTime from(JSONObject o) {
        GroupChatRealTime r = new GroupChatRealTime();
        r.newMessages = RoomClient.list(o.optJSONArray("newMessages"), GroupMessage::from);
        r.typers = RoomClient.list(o.optJSONArray("typers"), GroupChatTyper::from);
        JSONArray deleted = o.optJSONArray("deletedMessages");
        // The loop is null-safe, and an entry that is not a number becomes 0 through optInt.
        for (int i = 0; deleted != null && i < deleted.length(); i++) {
            r.deletedMessages.add(deleted.optInt(i));
        }
        // A missing count becomes 0.
        r.numberOfJoinRequests = o.optLong("numberOfJoinRequests");
        return r;
    }

    public List<GroupMessage> getNewMessages() {
        return newMessages;
    }

    public List<Integer> getDeletedMessages() {
        return deletedMessages;
    }

    public List<GroupChatTyper> getTypers() {
        return typers;
    }

    public long getNumberOfJoinRequests() {
        return numberOfJoinRequests;
    }
}
