package com.example.hmo.bns.bnsingup;

/** What a follow-screen entry is. */
public enum FollowType {
    TOPIC, CITY
}
