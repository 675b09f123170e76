/*
 * Builds a search entry from a server JSON object. The "type" string goes through valueOf, so it
 * must be exactly MY, JOIN or EXPLORE; a missing or unknown one throws IllegalArgumentException.
 */
package com.example.hmo.bns.rooms.presentation.groups;

import com.example.hmo.bns.rooms.model.Group;

import org.json.JSONObject;

/**
 * One entry of the room search.
 */
public class RoomManage {
    private RoomManageType type;
    private Group group;

    public static RoomManage from(JSONObject o) {
        RoomManage r = new RoomManage();
        r.type = RoomManageType.valueOf(o.optString("type"));
        r.group = Group.from(o.optJSONObject("group"));
        return r;
    }

    public RoomManageType getType() {
        return type;
    }

    public Group getGroup() {
        return group;
    }
}
