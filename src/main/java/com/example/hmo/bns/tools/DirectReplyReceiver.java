package com.example.hmo.bns.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.example.hmo.bns.MyFirebaseMessagingService;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.notificationObject;

/**
 * Handles the inline reply typed into a message notification. It posts the text to the server,
 * then reposts the conversation notification showing the user's own reply, or the connection
 * error in its place when the server did not take it.
 */
public class DirectReplyReceiver extends BroadcastReceiver {
    User sender;
    int notifId;
    String channelName;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get the remote input result from the intent
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        // Each extra is read in its own try, so a missing or unreadable sender still lets the id
        // and channel name load. A failed read leaves that field at its current value.
        try{
            sender = (User) intent.getSerializableExtra("sender");
        }catch(Exception ex){}
        try{
            notifId=intent.getExtras().getInt("idnotif");
            channelName=intent.getExtras().getString("chanelname");
        }catch(Exception ex){}


        // A null bundle means the broadcast carried no inline reply, so nothing is sent or shown.
        if (remoteInput != null) {
            // Retrieve the user's reply text
            CharSequence replyText = remoteInput.getCharSequence("key_text_reply");


            // Build response notification
            String title = context.getResources().getString(R.string.you);
            int type = 201;
            notificationObject temp = new notificationObject();
            temp.setDescription(replyText.toString());
            temp.setTitle(title);
            temp.setType(type);
            temp.setUser(sender);
            temp.setNotifId(notifId);
            temp.setChannelName(channelName);
            User currentuser = User.getUser(context, true);
            // The user from User.getUser is set as sender, so the reposted notification shows the
            // reply as this user's.
            temp.setSender(currentuser);

            try{
                // Send the reply to the server; the task shows the response notification
                new addMessage(sender,replyText.toString(),context,temp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }catch(Exception ex){}
        }
    }


    /**
     * Posts the reply through DAOG2.addMessage on a pool thread, off the main thread, then shows
     * the response notification.
     */
    private class addMessage extends AsyncTask<String, Integer, String> {


        private User xuser;
        private String typedText;
        Context context;
        notificationObject notification;
        int messageId=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        addMessage(User xuser,String typedText,Context context,notificationObject notification) {
            this.xuser = xuser;
            this.typedText = typedText;
            this.context=context;
            this.notification=notification;
        }


        @Override
        protected String doInBackground(String... arg0) {
            try {

                int sendat = (int) (System.currentTimeMillis() / 1000);
                messageId= DAOG2.addMessage(xuser, typedText, context,"",sendat);

            } catch (Exception ex) {
            }
            return null;
        }


        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);
            // A reply the server did not take is not shown as sent.
            if (messageId == 0) {
                notification.setDescription(context.getResources().getString(R.string.connection_error));
            }
            MyFirebaseMessagingService.notificationEngineMessage(context, notification, true);

        }

    }

}
