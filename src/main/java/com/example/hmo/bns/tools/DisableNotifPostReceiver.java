/*
 * Handles the two action buttons on a notification about another user; the "action" extra chooses
 * between turning off that user's follow notifications and unfollowing them. onReceive reads the
 * "user" extra into a field, runs the chosen action, dismisses the notification, then closes the
 * system dialogs so the notification shade collapses. The unfollow runs as an AsyncTask that calls
 * the server on a pool thread and then updates the local database and engagement score on the main
 * thread, reading the same user field onReceive set.
 */
package com.example.hmo.bns.tools;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.example.hmo.bns.MyFirebaseMessagingService;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.User;
import com.google.firebase.messaging.FirebaseMessaging;

public class DisableNotifPostReceiver extends BroadcastReceiver {
    /**
     * Starts as an empty User so the actions have an object when the cast fails; a missing extra
     * assigns null instead.
     */
    User user = new User();

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Called only for its side effect before any DBS use below; the returned instance is
        // dropped.
        DBS.getInstance(context);
        // Get the user extra
        try {
            user = (User) intent.getSerializableExtra("user");
        } catch (Exception ex) {

        }

        // Check which action button was clicked
        String action = intent.getStringExtra("action");
        // An action other than "action1" or "action2" skips both branches and only closes the
        // system dialogs.
        if (action.equals("action1")) {
            // Perform action 1
            this.performAction1(context, user);
            try{
                MyFirebaseMessagingService.dismissNotification(context,intent);
            }catch(Exception ex){}
        } else if (action.equals("action2")) {
            // Perform action 2
            this.performAction2(context, user);
            try{
                MyFirebaseMessagingService.dismissNotification(context,intent);
            }catch(Exception ex){
                ex.printStackTrace();
            }

        }

        try{
            context.sendBroadcast(new Intent(android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }catch(Exception ex){}

    }

    public void performAction1(Context context, User user) {
        // Perform the action for action 1


        try {
            //turn off follow notifications
            DAOG2.enabledisablenotiffollow(context, user, 0);
            // Also stops pushes on the per-user topic, e.g. id 42 gives "user_42".
            FirebaseMessaging.getInstance().unsubscribeFromTopic("user_" + user.getId());
        } catch (Exception ex) {

        }
    }

    public void performAction2(Context context, User user) {
        // Perform the action for action 2: unfollow the user
        try{
            // The server call runs on the task's pool thread; local changes wait for
            // onPostExecute.
            new unfollowuserTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch(Exception ex){

        }


    }

    private class unfollowuserTask extends AsyncTask<String, Integer, String> {

        private Context context;
        @Override
        protected void onPreExecute() {

        }

        unfollowuserTask(Context context){
            this.context=context;
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Passes 0 as the follow flag; an exception is swallowed, so onPostExecute still
                // applies its local updates whether or not this call worked.
                DAOG2.followuser(user,0,context);
            } catch (Exception ex) {
            }
            return null;
        }


        @Override
        protected void onPostExecute(final String success) {

            try {
                // Removes the follow from the local database and lowers this user's engagement
                // score by 10, on the main thread.
                DBS.unfollowUser(user);
                Comment.trackengagement(context, user, -10);
            }catch(Exception ex){}


        }

    }
}
