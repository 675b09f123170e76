package com.example.hmo.bns.rooms.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.hmo.bns.MyFirebaseMessagingService;

/**
 * The user dismissed a room's message notification: the room's cached conversation is dropped,
 * so its next message starts a new one.
 */
public class OnNotificationCancelBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyFirebaseMessagingService.currentGroupConversations.remove(intent.getIntExtra("Room ID", -1));
    }
}
