package com.example.hmo.bns.rooms.model;

/**
 * Kind of a rooms push, sent as "pushType" 1..5 in the data map.
 */
public enum RoomNotificationsType {
    INVITE, JOIN_REQUEST, ACCEPT, REFUSE, MESSAGES;

    /** Null for an unknown value. */
    public static RoomNotificationsType fromInt(int pushType) {
        return pushType >= 1 && pushType <= values().length ? values()[pushType - 1] : null;
    }
}
