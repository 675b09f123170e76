package com.example.hmo.bns.rooms.presentation.groups;

/**
 * Where a room found by the search stands for the current user: admin, member, or neither.
 */
public enum RoomManageType {
    MY, JOIN, EXPLORE
}
