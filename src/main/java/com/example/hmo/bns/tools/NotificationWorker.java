/*
 * Periodic background job that decides whether to push a news notification now and, if so, fetches
 * a story and posts it. doWork reads the remote notification cap, then takes one of two paths
 * chosen by a remote flag: an interest path that fires only when recorded app usage near this hour
 * reached MIN_DURATION, at most MAX_NOTIF times and more than 1800 s apart, or an older path
 * spaced 9000 s apart. Either path starts an AsyncTask that fills the shared news field using
 * idnews and, on the main thread, hands it to sendNotification, which builds the tap intent and
 * loads the image before notificationEngine creates the channel and posts.
 */
package com.example.hmo.bns.tools;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.hmo.bns.DashboardActivity;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.DayUsage;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.NotificationsManager;
import com.example.hmo.bns.models.Setting;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;
import java.util.Date;

public class NotificationWorker extends Worker {
    /**
     * Cap for the interest path; doWork replaces it with the remote "max_interest_notif" value and
     * falls back to 6 when that value is missing or not a number.
     */
    public int MAX_NOTIF=6;
    private static final String WORK_RESULT = "work_result";
    private final Context context;
    /**
     * Threshold a DayUsage duration must reach for the interest path to allow a send.
     */
    public static final int MIN_DURATION = 5;
    //variabile
    private News news=new News();
    /**
     * Id of the last notified story, read from Tools in doWork and passed to the DAOG2 fetch by
     * both loading tasks; the news field above is written by their background step and read in
     * their onPostExecute.
     */
    private int idnews=0;


    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;

    }

    /**
     * Reads the story, picks the channel label by type (100 trending, 102 for you, anything else
     * breaking news) and records this id, the send time and the running count before any posting,
     * so a story counts toward MAX_NOTIF even if notificationEngine's settings later suppress it.
     */
    private void sendNotification(News news) {

        String title = null;
        String sid = "0";
        int typenotif = 0;
        String img = "";
        // Despite its name, this label becomes the notification title and the story title becomes
        // its text; channelN below is the actual channel name.
        String channelname;

        try {
            title = news.getTitle();
            sid = String.valueOf(news.getId());
            typenotif = news.getTypenotif();
            img = news.getImage();
            channelname = getApplicationContext().getResources().getString(R.string.breaking_news_notif);
            if (typenotif == 100) {
                channelname = getApplicationContext().getResources().getString(R.string.trending_news_channel);
            } else if (typenotif == 102) {
                channelname = getApplicationContext().getResources().getString(R.string.for_you);
            }
            //store the last news notification id
            Tools.setNewsNotif(getApplicationContext(), Integer.parseInt(sid));

            // doWork compares this time with the 1800 s gap and this count with MAX_NOTIF.
            Tools.setTimeWorkerNotif(getApplicationContext());
            Tools.incrementTotalWorkerNotif(getApplicationContext());

        } catch (Exception ex) {
            // Any failure while reading the story or recording it ends here with nothing posted.
            return;
        }


        int idnotification = 0;
        try {
            try {
                // The story id becomes the PendingIntent request code, so each story's tap intent
                // stays separate; it stays 0 if the id does not parse.
                idnotification = Integer.parseInt(sid);
            } catch (Exception ex) {
            }

        } catch (Exception ex) {

        }

        PendingIntent contentIntent = null;

        try {

            // From Android 12 (S) a PendingIntent must declare mutability, so FLAG_MUTABLE is used
            // there; older versions use FLAG_UPDATE_CURRENT, which refreshes the extras of an
            // existing intent with the same request code.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // An id of "0" opens the dashboard; any other id opens the screen Tools.classTogo
                // picks for this story, with the story attached.
                if (!sid.equals("0")) {
                    //open  news
                    Intent openNewsIntent = new Intent(getApplicationContext(), Tools.classTogo(news));
                    openNewsIntent.putExtra("id", sid);
                    openNewsIntent.putExtra("notification", "ok");
                    openNewsIntent.putExtra("news", news);
                    openNewsIntent.putExtra("style", "no");
                    openNewsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    contentIntent = PendingIntent.getActivity(getApplicationContext(), idnotification, openNewsIntent, PendingIntent.FLAG_MUTABLE);
                } else {
                    //open app
                    Intent notificationIntent = new Intent(getApplicationContext(), DashboardActivity.class);
                    notificationIntent.putExtra("notification", "ok");
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    contentIntent = PendingIntent.getActivity(getApplicationContext(), idnotification, notificationIntent, PendingIntent.FLAG_MUTABLE);
                }
            } else {
                if (!sid.equals("0")) {
                    //open  news
                    Intent openNewsIntent = new Intent(getApplicationContext(), Tools.classTogo(news));
                    openNewsIntent.putExtra("id", sid);
                    openNewsIntent.putExtra("notification", "ok");
                    openNewsIntent.putExtra("news", news);
                    openNewsIntent.putExtra("style", "no");
                    openNewsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    contentIntent = PendingIntent.getActivity(getApplicationContext(), idnotification, openNewsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    //open app
                    Intent notificationIntent = new Intent(getApplicationContext(), DashboardActivity.class);
                    notificationIntent.putExtra("notification", "ok");
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    contentIntent = PendingIntent.getActivity(getApplicationContext(), idnotification, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }

        } catch (Exception ex) {
        }


        try {
            Uri sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            try {
                if (typenotif == 101) {
                    // Type 101 plays the bundled breakingnews sound instead of the default
                    // notification sound.
                    sounduri = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.breakingnews);
                }
            } catch (Exception ex) {
            }
            // Vibration timings in milliseconds, alternating off and on, 300 each.
            long[] pattern = {300, 300, 300, 300, 300};

// Channel name shown in system settings, chosen by the same type rules as the title label but
// starting from breaking_news_channel.
String channelN=getApplicationContext().getResources().getString(R.string.breaking_news_channel);
            if (typenotif == 100) {
                channelN=getApplicationContext().getResources().getString(R.string.trending_news_channel);
            } else if (typenotif == 102) {
                channelN = getApplicationContext().getResources().getString(R.string.for_you);
            }
            try {
                // Copied into effectively final locals so the anonymous Glide target can capture
                // them.
                String finalChannelname = channelname;
                String finalChannelN = channelN;
                String finalTitle = title;
                Uri finalSounduri = sounduri;
                int finalTypenotif = typenotif;
                PendingIntent finalContentIntent = contentIntent;
                // Loads the image asynchronously; each callback posts, with the bitmap only in
                // onResourceReady. The type is passed as both notification id and setting id, so a
                // later story of the same type replaces one still showing, while the story id
                // serves only as the request code.
                Glide.with(getApplicationContext()).asBitmap().load(img).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        //set image
                        notificationEngine(true, finalTypenotif, finalChannelN, finalTypenotif, finalChannelname, finalTitle, bitmap, "", finalSounduri, pattern, R.drawable.notificon, finalContentIntent);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        notificationEngine(true, finalTypenotif, finalChannelN, finalTypenotif, finalChannelname, finalTitle, null, "", finalSounduri, pattern, R.drawable.notificon, finalContentIntent);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        notificationEngine(true, finalTypenotif, finalChannelN, finalTypenotif, finalChannelname, finalTitle, null, "", finalSounduri, pattern, R.drawable.notificon, finalContentIntent);
                    }
                });

            } catch (Exception ex) {
                // Reached when the Glide request cannot even be started; posts at once without a
                // picture.
                notificationEngine(true, typenotif, channelN, typenotif, channelname, title, null, "", sounduri, pattern, R.drawable.notificon, contentIntent);

            }

                    } catch (Exception ex) {
        }


    }

    //do work in background
    @SuppressLint("WrongThread")
    @NonNull
    @Override
    public Result doWork() {

        // When this block completes, success is returned with the result string; only when it
        // throws does control reach the topic subscription and the final return below.
        try {
            DBS.getInstance(getApplicationContext());
            try {
                MAX_NOTIF = Integer.parseInt(FirebaseValues.getValue("max_interest_notif", getApplicationContext()));
            } catch (Exception ex) {
                try{
                    MAX_NOTIF = 6;
                }catch(Exception ex2){}

            }


            //check current hour -> if day + hour duration >= 5 .
            Calendar calvart = Calendar.getInstance();
            // Current day of week and hour, used by the seven-days-or-more branch to look up
            // usage.
            int dayofweek = DateUtils.getDayOfWeek(calvart);
            int hours = DateUtils.getHour(calvart);
            // Timestamp in seconds = Date in Milis / 1000
            Date datevart = calvart.getTime();
            // Seconds since the epoch, the same unit as the stored notification times it is
            // compared with.
            int timestampnow = (int) (datevart.getTime() / 1000);
            //first install
            long firstinstall = Tools.getFirstInstallApp(getApplicationContext());

            // The remote flag named by Tools.notifInterest selects the interest path when it is
            // "yes"; any other value takes the older timed path.
            if (FirebaseValues.getValue(Tools.notifInterest(getApplicationContext()), getApplicationContext()).equals("yes")) {
                //notifications after interests

                Calendar firstinstallcal = Calendar.getInstance();
                // The install time is stored in seconds, so it is scaled to milliseconds for the
                // calendar.
                firstinstallcal.setTimeInMillis(Tools.getFirstInstallApp(getApplicationContext())*1000);
                Calendar endCal = Calendar.getInstance();
                //check last notif sent time
                int lasttimenotifsent = Tools.gettimeworkernotif(getApplicationContext());
                idnews = Tools.getNewsNotif(getApplicationContext());

                long daysago=DateUtils.daysBetween(firstinstallcal, endCal);

                boolean canproceed=false;
                // In the first seven days it checks earlier days of the current calendar week at
                // the current hour. With DAY_OF_WEEK 5 the loop runs for 4, 3, 2 and 1; with 1 it
                // does not run, so nothing is sent that day.
                if (daysago < 7) {

                    // If less than 7 days have passed
                    Calendar calendar = Calendar.getInstance();
                    int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                    Calendar calloop = Calendar.getInstance();
                    // Loop over the previous days of the current week
                    for (int i = currentDayOfWeek - 1; i > 0; i--) {
                        // Subtract one day

                        calloop.add(Calendar.DATE, -1);
                        // Check if the current day of week matches, we have data in the db
                        int dayOfWeek = calloop.get(Calendar.DAY_OF_WEEK);
                        // Taken from the unchanged calendar, so every lookup uses the current
                        // hour.
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);


                        DayUsage totaldays = DBS.getDayTimeUsage(dayOfWeek, hour);

// Always true here, since the loop steps back fewer than seven days.
if(dayOfWeek!=currentDayOfWeek){

    // Perform an action for this previous day of week
    if (totaldays != null && totaldays.getHourStart() == hour) {

        // One earlier day meeting the threshold is enough, so the scan stops.
        if (totaldays.getDuration() >= MIN_DURATION) {
            // If min duration  = 5 min, we can send the notification
            canproceed = true;

            break;
        }
    }

}


                    }



                } else {

///at least 7 days
                    DayUsage today = DBS.getBestTime(dayofweek, hours);
                    //check if we have a recent entry for this
                    if (today != null && today.getDuration() >= MIN_DURATION) {
                        // With seven or more days of history, the stored usage for this day and
                        // hour decides.
                        canproceed = true;
                    }

                }

                //check if not exceed total number of workernotifs

                if (Tools.gettotalworkernotif(getApplicationContext()) < MAX_NOTIF && canproceed && timestampnow - lasttimenotifsent > 1800) {
                    //send the notification unless notifications are disabled
                    if (!Setting.checkSetting(6,getApplicationContext(),false)) {
                        // Fetches only when under MAX_NOTIF, usage allowed it, more than 1800 s
                        // passed since the last send, and setting 6 is off. With the last send at
                        // 1000 and now at 2700 the gap is 1700, so nothing happens.
                        new loadingNewsTaskV2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

            } else {

//old notifications
                int lastTime = 0;
                try {
                    // This path spaces sends by the time from gettimelocalnotif, not the worker
                    // time sendNotification records.
                    lastTime = Tools.gettimelocalnotif(getApplicationContext());
                } catch (Exception ex) {
                }
                idnews = Tools.getNewsNotif(getApplicationContext());
                // Requires more than 9000 s, two and a half hours, since that time.
                if (timestampnow - lastTime > 9000) {
                if (!Setting.checkSetting(6,getApplicationContext(),false)) {
                    new loadingNewsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }}
            }


            // Indicate whether the work finished successfully with the Result
            return
                    Result.success(new Data.Builder()
                            .putString(WORK_RESULT, "Jobs Finished")
                            .build());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Subscribes to "topic_" plus the default edition and locale joined by "_", when Tools
            // allows it.
            if (Tools.fcmSubscribeTopics(getApplicationContext())) {
                FirebaseMessaging.getInstance().subscribeToTopic("topic_" + Tools.defaultEdition(getApplicationContext()) + "_" + Tools.defaultLocal(getApplicationContext()));
            }
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Interest-path fetch through getNotifNewsV2; the older path uses loadingNewsTask below with
     * the same posting rule.
     */
    private class loadingNewsTaskV2 extends AsyncTask<String, Integer, String> {
        private Boolean error = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                news = DAOG2.getNotifNewsV2(getApplicationContext(), idnews);
            } catch (Exception ex) {
                error = true;
                ex.printStackTrace();
            }
            return null;
        }


        protected void onPostExecute(final String success) {
            super.onPostExecute(success);

            // Posts only a story with a positive id and a non-empty title.
            if (news != null && news.getId() > 0 && !news.getTitle().isEmpty()) {
                //we have data
                sendNotification(news);
            }

            try {
                // Runs DAOG2.deleteworkerfcm once; the stored flag set after it blocks later
                // calls, and a failure before the flag is set lets the next run try again.
                if (!Tools.isfcmdeleted(getApplicationContext())) {
                    DAOG2.deleteworkerfcm(getApplicationContext());
                    Tools.setdeletefcm(getApplicationContext(), true);
                }
            } catch (Exception ex) {
            }

        }

    }

    // Builds the notification and its channel (my_channel_<setting id>) according to sleep, vibration and sound settings
    public void notificationEngine(boolean condition, int notifId, String channelName, int setting_id, String notificationtitle, String notificationtext, Bitmap image, String smallimage, Uri soundUri,
                                   long[] pattern, int icon, PendingIntent contentIntent) {
        Boolean vibrationEnabled = Setting.checkSetting(30, getApplicationContext(), true);
        Boolean timeOkay = NotificationsManager.isTimeOkayHours(getApplicationContext());
        Boolean soundEnabled = Setting.checkSetting(14, getApplicationContext(), true);
        // One channel per setting id and mode, e.g. setting 101 while sleeping gives
        // "my_channel_101_sleep", and vibration and sound both off give
        // "my_channel_101_no_vib_no_sound". Once a channel exists the app cannot change its sound
        // or vibration, so each mode needs its own id.
        String channelId = "my_channel_" + setting_id;
        Boolean inslient = true;
        //check application sleep mode
        if (!timeOkay) {
            // Different Default Sound, Different Channel, No Vibration, Different name
            soundUri = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.breakingnewsmute);
            // Sleep hours override both user settings: muted sound and no vibration.
            pattern = new long[]{0};
            channelId = channelId + "_sleep";
            channelName = channelName + " (Sleeping)";
        } else {
            if (!vibrationEnabled) {
                pattern = new long[]{0};
                channelId = channelId + "_no_vib";
                channelName = channelName + " (No Vibration)";
            }
            try {
                if (!soundEnabled) {
                    soundUri = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.breakingnewsmute);
                    channelId = channelId + "_no_sound";
                    channelName = channelName + " (No Sound)";
                }

            } catch (Exception ex) {
            }
        }

        // Auto-cancel removes the notification when tapped; pattern and sound here apply before
        // Android 8, where channels take over.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(notificationtitle)
                .setContentText(notificationtext)
                .setTicker(notificationtext)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setAutoCancel(true)
                .setLargeIcon((Bitmap) null)

                .setSmallIcon(icon)
                .setSound(soundUri)

                .setLights(Color.RED, 3000, 3000)
                .setVibrate(pattern)
                .setContentIntent(contentIntent);

        // Picture style needs the setting-15 check to pass and a bitmap; inslient stays true
        // otherwise, which selects the expandable text style below.
        if (Setting.checkSetting(15, getApplicationContext(), true)) {
            //contain image
            if (image != null) {
                try {
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(image)
                            .setSummaryText(notificationtext));
                    inslient = false;
                } catch (Exception ex) {
                }
            }
        }

        if (inslient) {

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(notificationtext);

            notificationBuilder.setStyle(bigTextStyle);
        }

        NotificationManager notificationmanager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist from Android 8 (O); creating an existing id again only updates its name
        // and description.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription("");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(pattern);

            notificationChannel.setSound(soundUri, attributes);

            notificationmanager.createNotificationChannel(notificationChannel);

        }

        Notification notification = notificationBuilder.build();
        // The channel is created even when this check skips posting; the per-type setting defaults
        // to on and setting 6 to off.
        if (Setting.checkSetting(setting_id, getApplicationContext(), true)
                && !Setting.checkSetting(6, getApplicationContext(), false)) {
            try {
                // Reusing an id replaces the notification already shown under it.
                notificationmanager.notify(notifId, notification);

            } catch (Exception ex) {
            }
        }


    }

    /**
     * Older-path fetch through getNotifNews; it posts under the same id and title rule as the
     * interest path.
     */
    private class loadingNewsTask extends AsyncTask<String, Integer, String> {
        private Boolean error = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                news = DAOG2.getNotifNews(getApplicationContext(), idnews);
            } catch (Exception ex) {
                error = true;
            }
            return null;
        }


        protected void onPostExecute(final String success) {
            super.onPostExecute(success);

            if (news != null && news.getId() > 0 && !news.getTitle().isEmpty()) {
                //we have data
                sendNotification(news);
            }

            // Same one-time DAOG2.deleteworkerfcm call guarded by the stored flag as in the
            // interest-path task.
            try {
                if (!Tools.isfcmdeleted(getApplicationContext())) {
                    DAOG2.deleteworkerfcm(getApplicationContext());
                    Tools.setdeletefcm(getApplicationContext(), true);
                }
            } catch (Exception ex) {
            }

        }

    }
}
