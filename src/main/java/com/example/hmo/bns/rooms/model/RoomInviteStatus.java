/*
 * The three states an invite can have; InviteRequest parses them by constant name.
 */
package com.example.hmo.bns.rooms.model;

public enum RoomInviteStatus {
    PENDING, ACCEPTED, DECLINED
}
