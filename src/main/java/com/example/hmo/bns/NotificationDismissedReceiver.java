package com.example.hmo.bns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Delete intent of the direct-message notification: once the user swipes it away, the next
 * message starts a new conversation instead of redrawing the dismissed one.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyFirebaseMessagingService.MESSAGES.clear();
    }
}
