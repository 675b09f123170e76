// Stand-in for Meta Audience Network's Ad interface (com.facebook.android:audience-network-sdk).
package com.facebook.ads;

public interface Ad {
}
