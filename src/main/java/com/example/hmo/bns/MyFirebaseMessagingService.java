/*
 * Turns Firebase Cloud Messaging data pushes into Android system notifications. onMessageReceived
 * first routes room pushes by "pushType" to the room builders, unless setting 6 is on. It then
 * subscribes to the language topic, confirms topic delivery and hands every push to
 * messageProcess, which either sets the app badge or dispatches on the "thisis" code to one
 * builder per kind: news, direct message, reply, tag, post, friendship, ban or support ticket.
 * Each builder fills a notificationObject and passes it to notificationEngine, or, for direct
 * messages on Android N and later, to notificationEngineMessage. Both engines derive a channel id
 * and the sound and vibration from quiet hours and user settings, create the channel on Android O
 * and later, and post. Shared static state carries history between pushes:
 * currentGroupConversations holds one MessagingStyle per room id, and MESSAGES holds every direct
 * message added so far.
 */
package com.example.hmo.bns;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;
import com.example.hmo.bns.models.Comment;
import com.example.hmo.bns.models.Message;
import com.example.hmo.bns.models.Messaging;
import com.example.hmo.bns.models.News;
import com.example.hmo.bns.models.NotificationsManager;
import com.example.hmo.bns.models.PostComment;
import com.example.hmo.bns.models.Setting;
import com.example.hmo.bns.models.Source;
import com.example.hmo.bns.models.Ticket;
import com.example.hmo.bns.models.Topic;
import com.example.hmo.bns.models.User;
import com.example.hmo.bns.models.UserContent;
import com.example.hmo.bns.rooms.broadcasts.OnNotificationCancelBroadcastReceiver;
import com.example.hmo.bns.rooms.data.RoomsPreference;
import com.example.hmo.bns.rooms.model.RoomNotificationsType;
import com.example.hmo.bns.rooms.presentation.chat.admin.RoomChatActivity;
import com.example.hmo.bns.rooms.presentation.chat.member.RoomChatMemberActivity;
import com.example.hmo.bns.rooms.presentation.groups.ManageGroupsActivity;
import com.example.hmo.bns.rooms.presentation.manager.requests.RoomRequestsActivity;
import com.example.hmo.bns.tools.DirectReplyReceiver;
import com.example.hmo.bns.tools.DisableNotifPostReceiver;
import com.example.hmo.bns.tools.Tools;
import com.example.hmo.bns.util.ApplicationUtil;
import com.example.hmo.bns.util.FirebaseUtil;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * One instance handles every push. Each handler reads its fields from the string map in the
 * RemoteMessage data payload, so a missing or non-numeric required key throws and usually ends
 * that handler without any notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "##### MyFirebaseMsgService";
    /**
     * Channel id used by getBasicNotificationBuilder for room invite, accept, decline and join
     * request notifications.
     */
    public static final String CHANNEL_ID_ROOMS_NOTIF = "com.example.hmo.bns.room_notif";
    /**
     * Keyed by room (group) id; createGroupMessageNotification reads the stored style, adds the
     * new message and stores it back, so successive messages of one room build up in one
     * conversation notification. It is cleared in onCreate and onNewToken.
     */
    public static final Map<Integer, NotificationCompat.MessagingStyle> currentGroupConversations = new TreeMap<>();

    /**
     * Signed-in user's id, filled in onCreate. createGroupMessageNotification compares it with
     * "sender_id" and "admin_id". It stays "" when the user lookup throws, so those comparisons
     * then only match an empty id.
     */
    String currentUserId = "";

    // Intent extra key for the room id.
    private static final String KEY_ROOM_ID = "Room ID";
    private NotificationCompat.MessagingStyle styel;
    private int lastGroupId = -1;
    /**
     * Set in onCreate; createGroupMessageNotification reads the last visited room from it to
     * decide whether to skip a room message.
     */
    private RoomsPreference roomsPreference;

    /**
     * Every message notificationEngineMessage shows is appended here, and the whole list is
     * redrawn into each new message notification. Nothing in this class removes entries, so a
     * notification also shows earlier messages from other senders.
     */
    public static List<Message> MESSAGES = new ArrayList<>();

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Handle rooms notification messages.
        int pushType = 0;
        // pushType stays 0 when the key is missing or not numeric, because parseInt(null) throws
        // NumberFormatException and the catch keeps the default.
        try {
            pushType = Integer.parseInt(remoteMessage.getData().get("pushType"));
        } catch (Exception ex) {

        }
        // Room notifications are built only while setting 6 reads false (default false).
        // notificationEngine applies the same setting-6 test before posting, so one switch
        // silences both room and regular notifications.
        if (!Setting.checkSetting(6, getApplicationContext(), false)) {
            //send notifications only if the user want it.
            try {
                // Only the five listed types do anything. An exception from fromInt or from any
                // room builder, for example a missing "group_id", is printed, and the method still
                // goes on to the topic and messageProcess steps below.
                RoomNotificationsType type = RoomNotificationsType.fromInt(pushType);
                switch (type) {
                    case INVITE: {
                        createInviteNotification(remoteMessage);
                        break;
                    }
                    case JOIN_REQUEST: {
                        // When RoomRequestsActivity or RoomChatActivity is in the back stack and
                        // the app is in the foreground, the device only vibrates and no
                        // notification is posted; otherwise a join request notification is built.
                        if ((ApplicationUtil.isActivityInBackStack(getContext(), RoomRequestsActivity.class.getName()) && ApplicationUtil.isAppOnForeground(getContext()))
                                || (ApplicationUtil.isActivityInBackStack(getContext(), RoomChatActivity.class.getName()) && ApplicationUtil.isAppOnForeground(getContext()))) {
                            ApplicationUtil.vibrate(getContext());
                        } else {
                            createJoinRequestNotification(remoteMessage);
                        }
                        break;
                    }
                    case ACCEPT: {
                        createAcceptNotification(remoteMessage);
                        break;
                    }
                    case REFUSE: {
                        createDeclineNotification(remoteMessage);
                        break;
                    }
                    case MESSAGES: {
                        createGroupMessageNotification(remoteMessage);
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /////////////// check to register to topics ///////////////////
        try {
            // The topic name is "topic_<edition>_<locale>". For example, edition "us" and locale
            // "en" give "topic_us_en". Subscribing on every push while fcmSubscribeTopics returns
            // true repeats a subscription Firebase already holds, which has no further effect.
            if (Tools.fcmSubscribeTopics(getApplicationContext()) == true) {
                String language_topic = "topic_" + Tools.defaultEdition(getApplicationContext()) + "_" + Tools.defaultLocal(getApplicationContext());
                FirebaseMessaging.getInstance().subscribeToTopic(language_topic);
            }
        } catch (Exception ex) {

        }
        ///////////// confirm topic delivery ////////////
        try {
            // Delivery of a topic push is confirmed only when "topicsender" is 1 and
            // topicNotifsConfirmed returns 0. In that case confirmed is always 0 when passed to
            // cofirmTopic along with "newsid". A missing key throws, and the catch skips the
            // confirmation.
            int topic = Integer.parseInt(remoteMessage.getData().get("topicsender"));
            if (topic == 1) {
                int confirmed = Tools.topicNotifsConfirmed(getApplicationContext());
                if (confirmed == 0) {
                    int idnews = Integer.parseInt(remoteMessage.getData().get("newsid"));
                    DAOG2.cofirmTopic(getApplicationContext(), idnews, confirmed);
                }
            }
        } catch (Exception ex) {

        }
        try {
            // messageProcess runs for every push, room pushes included, whatever setting 6 says.
            // Its own exceptions are dropped here.
            messageProcess(remoteMessage);
        } catch (Exception ex) {

        }
    }

    /**
     * Called when the FCM registration token is created or refreshed.
     */
    @Override
    public void onNewToken(String token) {
        // On a new registration token the cached room conversations are dropped and the
        // token-bound setup is redone. Each try block is separate, so a failure in one group does
        // not stop the next. Inside the second group, though, a failure in any call skips the
        // calls after it.
        super.onNewToken(token);
        try {
            // Cleared because room notifications were posted under the old registration; the next
            // room message starts a fresh conversation.
            currentGroupConversations.clear();
        } catch (Exception ex) {

        }


        try {
            Tools.setFCMtoken(getApplicationContext(), token);
        } catch (Exception ex) {

        }
        try {
            // Resets the topic-confirmation counter to 0, which lets the next topic push pass the
            // confirmed == 0 check in onMessageReceived.
            Tools.updateNotifConfirm(getApplicationContext(), 0);
            Tools.putinstalldate(getApplicationContext());
            Topic.subscribeFCMTopics(getApplicationContext());
            DAOG2.createAccount(getApplicationContext(), User.getUser(getApplicationContext(), true));
        } catch (Exception ex) {

        }
        try {
            // Same topic name as in onMessageReceived, but subscribed without the
            // fcmSubscribeTopics check.
            String language_topic = "topic_" + Tools.defaultEdition(getApplicationContext()) + "_" + Tools.defaultLocal(getApplicationContext());
            FirebaseMessaging.getInstance().subscribeToTopic(language_topic);
        } catch (Exception ex) {

        }
    }

    /**
     * A push is either a badge update or a notification push, never both. The choice rests on
     * whether "badge" parses to a value of 0 or more. Notification pushes are then matched on
     * "newsid" and on each "thisis" code in turn.
     */
    private void messageProcess(RemoteMessage remoteMessage) {
        Map<String, String> messData = remoteMessage.getData();
        // -1 marks "no badge in this push"; a missing or non-numeric "badge" key leaves it at -1.
        int badge = -1;
        try {
            badge = Integer.parseInt(messData.get("badge"));
        } catch (Exception ex) {

        }
        try {
            // A badge of 0 asks for the locally stored count. For example, "badge":"0" with 3
            // stored notifications sets the badge to 3. If the count lookup throws, badge stays 0,
            // which still counts as a badge push and clears the badge.
            if (badge == 0) {
                badge = DAOG2.numberOfNotifications(getApplicationContext());
            }
        } catch (Exception ex) {

        }

        try {
            // pushes carrying a badge count only update the badge
            if (badge > -1) {
                //////// set badge ////////////
                Tools.setAppBadge(badge, getApplicationContext());
            } else {
                //////////// set langue/////////////
                Tools.setLangue(getBaseContext());
                /////// news detail ///////////////
                try {
                    // News path: runs only for a positive "newsid" that NotificationsManager
                    // accepts. The notification is saved before it is shown. A missing "newsid"
                    // throws into the empty catch and the "thisis" checks still run, so one push
                    // may produce both a news and a "thisis" notification.
                    int newsid = Integer.parseInt(messData.get("newsid"));
                    if (newsid > 0 && NotificationsManager.canGetThisNotification(getApplicationContext(), messData)) {
                        NotificationsManager.saveNewNotification(getApplicationContext(), messData);
                        sendNotification(messData);
                    }
                } catch (Exception ex) {

                }
                ///////////// message ///////
                try {
                    // Each block parses "thisis" again inside its own try, so a missing or
                    // non-numeric code just makes every block fail silently. The codes are all
                    // distinct, so at most one block matches: 201 message, 301 reply to comment,
                    // 401 ban, 501 post comment reply, 601 post reply, 701 invitation, 801
                    // accepted invitation, 901 new post, 1001 and 1002 tags, 1101 ticket.
                    int thisis = Integer.parseInt(messData.get("thisis"));
                    if (thisis == 201) {
                        newMessage(messData);
                    }
                } catch (Exception ex) {

                }
                ////////////// reply to comment ////
                try {
                    int thisis = Integer.parseInt(messData.get("thisis"));
                    if (thisis == 301) {
                        newReplyToYourComment(messData);
                        // Runs after the builder returns, and the builder returns normally even
                        // when it returned early because notifications for that news or comment
                        // are disabled. The ratio for "uid" is therefore incremented whether or
                        // not anything was shown.
                        DBS.incrementFollowersActionRatio(messData.get("uid"));
                    }
                } catch (Exception ex) {

                }
                ////////////// banned user ////////////////////
                try {
                    int thisis = Integer.parseInt(messData.get("thisis"));
                    if (thisis == 401) {
                        usernotif(messData);
                    }
                } catch (Exception ex) {

                }
                /////////// reply to comment /////////////////
                try {
                    int thisis = Integer.parseInt(messData.get("thisis"));
                    if (thisis == 501) {
                        postCommentusernotif(messData);
                    }
                } catch (Exception ex) {

                }
                ///////////// reply to post /////////////////
                try {
                    int thisis = Integer.parseInt(messData.get("thisis"));
                    if (thisis == 601) {
                        postusernotif(messData);
                    }
                } catch (Exception ex) {

                }
                ////////// invitation ///////////
                try {
                    int thisis = Integer.parseInt(messData.get("thisis"));
                    if (thisis == 701) {
                        // Invitations (701) and acceptances (801) share friendsnotif. The second
                        // argument picks the description: 0 for an invitation, 1 for an
                        // acceptance.
                        friendsnotif(messData, 0);
                    }
                } catch (Exception ex) {

                }

                ////////// accept ///////////
                try {
                    int thisis = Integer.parseInt(messData.get("thisis"));
                    if (thisis == 801) {
                        friendsnotif(messData, 1);
                    }
                } catch (Exception ex) {

                }
                ///////////// new post posted ///////////
                try {
                    int thisis = Integer.parseInt(messData.get("thisis"));
                    if (thisis == 901) {
                        newPostNotif(messData);
                    }
                } catch (Exception ex) {
                    // This block alone prints its exception; the others drop theirs.
                    ex.printStackTrace();
                }
                ///////////// comment in news tag ///////////////////////
                try {
                    int thisis = Integer.parseInt(messData.get("thisis"));
                    if (thisis == 1001) {
                        // As with 301, the ratio is incremented after the builder returns, even if
                        // it returned early without posting.
                        tagusercommentnotif(messData);
                        DBS.incrementFollowersActionRatio(messData.get("uid"));
                    }
                } catch (Exception ex) {

                }
                ///////////// comment in post tag ///////////////////////
                try {
                    int thisis = Integer.parseInt(messData.get("thisis"));
                    if (thisis == 1002) {
                        taguserpostcommentnotif(messData);
                        DBS.incrementFollowersActionRatio(messData.get("uid"));
                    }
                } catch (Exception ex) {

                }
                //////////// support ticket //////////////////
                int thisis = Integer.parseInt(messData.get("thisis"));
                if (thisis == 1101) {
                    ticketsupportnotif(messData);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Support ticket reply (1101). The ticket's owner comes from "userid" and the replying user
     * from "uid". The ticket id serves as both the PendingIntent request code and the notification
     * id, so a later reply on the same ticket replaces the earlier notification.
     */
    private void ticketsupportnotif(Map<String, String> messData) {
        try {
            Ticket ticket = new Ticket();
            ticket.setId(Integer.parseInt(messData.get("idticket")));
            try {
                // The state is optional; if it is missing, the Ticket keeps its default state and
                // the notification is still built.
                ticket.setState(Integer.parseInt(messData.get("state")));
            } catch (Exception ex) {

            }
            User ticketUser = new User();
            ticketUser.setId(messData.get("userid"));
            ticket.setUser(ticketUser);
            User user = new User();
            user.setId(messData.get("uid"));
            user.setName(messData.get("username"));
            user.setPhoto(messData.get("userphoto"));
            // "lastconnect" is required even though only the name and photo are shown. If it is
            // missing or not numeric, parseInt throws and the whole ticket notification is dropped
            // silently.
            user.setLastconnect(Integer.parseInt(messData.get("lastconnect")));
            String channelName = getApplicationContext().getResources().getString(R.string.tag_comment);
            String title = user.getName();
            String description = getApplicationContext().getResources().getString(R.string.reply_to_your_ticket);
            Uri soundurl = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.reply);
            // In an Android vibration pattern the first value is the delay and the rest alternate
            // on and off in milliseconds: wait 300, buzz 300, pause 300, buzz 300, pause 300.
            long vibration[] = {300, 300, 300, 300, 300};
            Intent intent = new Intent(this, DetailsTicketActivity.class);
            intent.putExtra("ticket", ticket);
            intent.putExtra("notification", "ok");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // On Android 12 (S) and later a PendingIntent needs an explicit mutability flag, so
            // FLAG_MUTABLE is passed. Earlier versions pass FLAG_UPDATE_CURRENT so that a
            // PendingIntent reused for the same ticket id carries the new extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, ticket.getId(), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            int version = Tools.appVersion(this);
            notificationObject notification = new notificationObject();
            notification.setIsnews(false);
            notification.setNotifId(ticket.getId());
            notification.setChannelName(channelName);
            // The type becomes the channel id suffix ("bn_channel_1101") and the setting key that
            // notificationEngine checks before posting.
            notification.setType(1101);
            notification.setTitle(title);
            notification.setDescription(description);
            notification.setPhoto(null);
            notification.setSourcephoto(user.getPhoto());
            notification.setSoundurl(soundurl);
            notification.setVibration(vibration);
            // Tools.appVersion decides between the two small-icon sets; only the value 8 selects
            // the first.
            notification.setSmallicon((version == 8) ? R.drawable.notifcomment : R.drawable.newcomment_bn);
            notification.setPendingIntent(pendingIntent);
            notificationEngine(notification);
        } catch (Exception ex) {

        }
    }

    /**
     * Tag in a comment on a user post (1002). The method returns without posting if notifications
     * are disabled for the post ("postcomment") or for the comment ("idcomment"); both checks come
     * before any other key is read.
     */
    private void taguserpostcommentnotif(Map<String, String> messData) {
        try {
            PostComment postComment2 = new PostComment();
            postComment2.setId(Integer.parseInt(messData.get("idcomment")));
            UserContent post2 = new UserContent();
            post2.setId(Integer.parseInt(messData.get("postcomment")));
            if (post2.isNotifPostDisabled(getApplicationContext())) {
                return;
            }
            if (postComment2.isNotifPostCommentDisabled(getApplicationContext())) {
                return;
            }
            PostComment postComment = new PostComment();
            postComment.setId(Integer.parseInt(messData.get("idcomment")));
            postComment.setNewsId(Integer.parseInt(messData.get("postcomment")));
            User user = new User();
            user.setId(messData.get("uid"));
            user.setName(messData.get("username"));
            user.setPhoto(messData.get("userphoto"));
            user.setLastconnect(Integer.parseInt(messData.get("lastconnect")));
            // The PostComment built here only carries the tagging user; the intent below carries
            // the post and a News wrapping it, not this comment.
            postComment.setUser(user);
            String channelName = getApplicationContext().getResources().getString(R.string.tag_comment);
            String title = user.getName();
            String description = getApplicationContext().getResources().getString(R.string.tag_comment_desc);
            Uri soundurl = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.reply);
            long vibration[] = {300, 300, 300, 300, 300};
            News news = new News();
            news.setContent(post2);
            Intent intent = new Intent(this, ReadPostActivity.class);
            intent.putExtra("notification", "ok");
            intent.putExtra("post", post2);
            try {
                intent.putExtra("news", news);
            } catch (Exception ex) {

            }
            ////////// ping comment ////////
            try {
                // "ping" is passed on as "pingComment" for the post screen. A missing key puts a
                // null extra rather than throwing.
                intent.putExtra("pingComment", messData.get("ping"));
            } catch (Exception ex) {

            }
            intent.putExtra("style", "no");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The post id is both the request code and the notification id. Tag (1002), post reply
            // (601) and post comment reply (501) notifications for the same post therefore replace
            // one another on the tray, even though they use different channels.
            PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, post2.getId(), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            int version = Tools.appVersion(this);
            notificationObject notification = new notificationObject();
            notification.setIsnews(false);
            notification.setNotifId(post2.getId());
            notification.setChannelName(channelName);
            notification.setType(1002);
            notification.setTitle(title);
            notification.setDescription(description);
            notification.setPhoto(null);
            notification.setSourcephoto(user.getPhoto());
            notification.setSoundurl(soundurl);
            notification.setVibration(vibration);
            notification.setSmallicon((version == 8) ? R.drawable.notifcomment : R.drawable.newcomment_bn);
            notification.setPendingIntent(pendingIntent);
            notificationEngine(notification);
        } catch (Exception ex) {

        }
    }

    /**
     * Tag in a comment on a news item (1001). It follows the same checks and layout as
     * taguserpostcommentnotif, but targets the news screen, and the news and comment disable
     * checks use "newscomment" and "idcomment".
     */
    private void tagusercommentnotif(Map<String, String> messData) {
        try {
            Comment comment = new Comment();
            comment.setId(Integer.parseInt(messData.get("idcomment")));
            News news2 = new News();
            news2.setId(Integer.parseInt(messData.get("newscomment")));
            if (news2.isNotifNewsDisabled(getApplicationContext())) {
                return;
            }
            if (comment.isNotifCommentDisabled(getApplicationContext())) {
                return;
            }
            Comment comment2 = new Comment();
            comment2.setId(Integer.parseInt(messData.get("idcomment")));
            comment2.setNewsId(Integer.parseInt(messData.get("newscomment")));
            User user = new User();
            user.setId(messData.get("uid"));
            user.setName(messData.get("username"));
            user.setPhoto(messData.get("userphoto"));
            user.setLastconnect(Integer.parseInt(messData.get("lastconnect")));
            comment2.setUser(user);
            String channelName = getApplicationContext().getResources().getString(R.string.tag_comment);
            String title = user.getName();
            String description = getApplicationContext().getResources().getString(R.string.tag_comment_desc);
            Uri soundurl = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.reply);
            long vibration[] = {300, 300, 300, 300, 300};

            News newss = new News();
            newss.setId(Integer.parseInt(messData.get("newscomment")));
            try {
                // "isvideo" equal to 1 marks the news as a video. Tools.classTogo uses the News
                // object to choose which activity class the notification opens.
                newss.setVideo((Integer.parseInt(messData.get("isvideo")) == 1) ? true : false);
            } catch (Exception ex) {

            }
            Intent intent = new Intent(this, Tools.classTogo(newss));
            intent.putExtra("id", newss.getId());
            try {
                intent.putExtra("pingComment", messData.get("ping"));
            } catch (Exception ex) {

            }
            intent.putExtra("notification", "ok");
            intent.putExtra("news", newss);
            intent.putExtra("style", "no");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The news id is the notification id, so tag (1001) and reply (301) notifications
            // about the same news item replace each other.
            PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, newss.getId(), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            int version = Tools.appVersion(this);
            notificationObject notification = new notificationObject();
            notification.setIsnews(false);
            notification.setNotifId(newss.getId());
            notification.setChannelName(channelName);
            notification.setType(1001);
            notification.setTitle(title);
            notification.setDescription(description);
            notification.setPhoto(null);
            notification.setSourcephoto(user.getPhoto());
            notification.setSoundurl(soundurl);
            notification.setVibration(vibration);
            notification.setSmallicon((version == 8) ? R.drawable.notifcomment : R.drawable.newcomment_bn);
            notification.setPendingIntent(pendingIntent);
            notificationEngine(notification);
        } catch (Exception ex) {

        }
    }

    /**
     * New post by a followed user (901). Besides the content intent it builds two broadcast
     * actions for DisableNotifPostReceiver, "action1" and "action2". "uwoman" and "lastconnect"
     * are required; if either is missing, parseInt throws and nothing is posted.
     */
    private void newPostNotif(Map<String, String> messData) {
        try {
            User user = new User();
            user.setId(messData.get("uid"));
            user.setName(messData.get("username"));
            user.setPhoto(messData.get("userphoto"));
            user.setPublickey(messData.get("u_public_key"));
            // Only the value 1 marks the user as a woman; any other number means false.
            user.setWoman(Integer.parseInt(messData.get("uwoman")) == 1 ? true : false);
            user.setLastconnect(Integer.parseInt(messData.get("lastconnect")));

            String channelName = getApplicationContext().getResources().getString(R.string.newPost);
            String title = user.getName();
            String description = getApplicationContext().getResources().getString(R.string.publish_a_new_post);
            Uri soundurl = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.reply);
            long vibration[] = {300, 300, 300, 300, 300};
            UserContent post = new UserContent();
            post.setId(Integer.parseInt(messData.get("post")));
            post.setUser(user);
            News news2 = new News();
            news2.setContent(post);
            Intent intent = new Intent(this, ReadPostActivity.class);
            intent.putExtra("notification", "ok");
            intent.putExtra("post", post);
            intent.putExtra("news", news2);
            intent.putExtra("style", "no");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, post.getId(), intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, post.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            int version = Tools.appVersion(this);
            notificationObject notification = new notificationObject();

            Intent dpIntent = new Intent(this, DisableNotifPostReceiver.class);
            dpIntent.putExtra("action", "action1");
            // The id is sent as a decimal string (for example post 42 gives "42"), the form
            // dismissNotification later parses back to cancel this notification.
            dpIntent.putExtra("id", String.format("%d", post.getId()));
            dpIntent.putExtra("user", user);

            PendingIntent dpactionIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request codes 2 * post id and 2 * post id + 1 keep the two buttons of each
                // post's notification apart. Both target DisableNotifPostReceiver, and extras are
                // ignored when PendingIntents are matched, so a shared code would make the buttons
                // deliver another button's or another post's action.
                dpactionIntent = PendingIntent.getBroadcast(MyFirebaseMessagingService.this, post.getId() * 2, dpIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                dpactionIntent = PendingIntent.getBroadcast(MyFirebaseMessagingService.this, post.getId() * 2, dpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Intent ufIntent = new Intent(this, DisableNotifPostReceiver.class);
            ufIntent.putExtra("action", "action2");
            ufIntent.putExtra("id", String.format("%d", post.getId()));
            ufIntent.putExtra("user", user);

            PendingIntent ufactionIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The odd request code 2 * id + 1 for the second button; see the note on the first
                // button above.
                ufactionIntent = PendingIntent.getBroadcast(MyFirebaseMessagingService.this, post.getId() * 2 + 1, ufIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                ufactionIntent = PendingIntent.getBroadcast(MyFirebaseMessagingService.this, post.getId() * 2 + 1, ufIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // The two button intents are attached by notificationEngine only because
            // setIsnewPost(true) is set below; no other builder sets it.
            notification.setTurnoffnotifIntent(dpactionIntent);
            notification.setUnfollowIntent(ufactionIntent);
            notification.setIsnews(false);
            notification.setNotifId(post.getId());
            notification.setChannelName(channelName);
            notification.setType(901);
            notification.setTitle(title);
            notification.setDescription(description);
            notification.setPhoto(null);
            notification.setSourcephoto(user.getPhoto());
            notification.setSoundurl(soundurl);
            notification.setVibration(vibration);
            notification.setSmallicon((version == 8) ? R.drawable.notifcomment : R.drawable.newcomment_bn);
            notification.setPendingIntent(pendingIntent);
            notification.setUser(user);
            notification.setIsnewPost(true);
            notificationEngine(notification);
        } catch (Exception ex) {

        }
    }

    /**
     * Reply on the user's post (601). Only the post's disable flag is checked, and the destination
     * is the same post screen that the tag and comment reply notifications use.
     */
    private void postusernotif(Map<String, String> messData) {
        try {
            UserContent post2 = new UserContent();
            post2.setId(Integer.parseInt(messData.get("postcomment")));
            if (post2.isNotifPostDisabled(getApplicationContext())) {
                return;
            }
            User user = new User();
            user.setId(messData.get("uid"));
            user.setName(messData.get("username"));
            user.setPhoto(messData.get("userphoto"));
            user.setLastconnect(Integer.parseInt(messData.get("lastconnect")));
            String channelName = getApplicationContext().getResources().getString(R.string.replies);
            String title = user.getName();
            String description = getApplicationContext().getResources().getString(R.string.you_have_reply);
            Uri soundurl = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.reply);
            long vibration[] = {300, 300, 300, 300, 300};
            UserContent content = new UserContent();
            content.setId(Integer.parseInt(messData.get("postcomment")));
            News news = new News();
            news.setContent(content);
            Intent intent = new Intent(this, ReadPostActivity.class);
            intent.putExtra("notification", "ok");
            intent.putExtra("post", content);
            try {
                // The News extra is put inside its own try, so a failure there still leaves the
                // post extra and the rest of the intent in place.
                intent.putExtra("news", news);
            } catch (Exception ex) {

            }
            ////////// ping comment ////////
            try {
                intent.putExtra("pingComment", messData.get("ping"));
            } catch (Exception ex) {

            }
            intent.putExtra("style", "no");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, content.getId(), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            int version = Tools.appVersion(this);
            notificationObject notification = new notificationObject();
            notification.setIsnews(false);
            notification.setNotifId(content.getId());
            notification.setChannelName(channelName);
            notification.setType(601);
            notification.setTitle(title);
            notification.setDescription(description);
            notification.setPhoto(null);
            notification.setSourcephoto(user.getPhoto());
            notification.setSoundurl(soundurl);
            notification.setVibration(vibration);
            notification.setSmallicon((version == 8) ? R.drawable.notifcomment : R.drawable.newcomment_bn);
            notification.setPendingIntent(pendingIntent);
            notificationEngine(notification);
        } catch (Exception ex) {

        }
    }

    /**
     * Reply to the user's comment on a post (501). Both the post and the comment disable flags are
     * checked first, and the result uses the same channel name and text as a post reply.
     */
    private void postCommentusernotif(Map<String, String> messData) {
        try {
            UserContent post2 = new UserContent();
            post2.setId(Integer.parseInt(messData.get("postcomment")));
            PostComment postComment2 = new PostComment();
            postComment2.setId(Integer.parseInt(messData.get("idcomment")));
            if (post2.isNotifPostDisabled(getApplicationContext())) {
                return;
            }
            if (postComment2.isNotifPostCommentDisabled(getApplicationContext())) {
                return;
            }
            PostComment postComment = new PostComment();
            postComment.setId(Integer.parseInt(messData.get("idcomment")));
            postComment.setNewsId(Integer.parseInt(messData.get("postcomment")));
            User user = new User();
            user.setId(messData.get("uid"));
            user.setName(messData.get("username"));
            user.setPhoto(messData.get("userphoto"));
            user.setLastconnect(Integer.parseInt(messData.get("lastconnect")));
            postComment.setUser(user);
            String channelName = getApplicationContext().getResources().getString(R.string.replies);
            String title = user.getName();
            String description = getApplicationContext().getResources().getString(R.string.you_have_reply);
            Uri soundurl = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.reply);
            long vibration[] = {300, 300, 300, 300, 300};
            UserContent content = new UserContent();
            content.setId(Integer.parseInt(messData.get("postcomment")));
            News news = new News();
            news.setContent(content);
            Intent intent = new Intent(this, ReadPostActivity.class);
            intent.putExtra("notification", "ok");
            intent.putExtra("post", content);
            intent.putExtra("news", news);
            ////////// ping comment ////////
            try {
                intent.putExtra("pingComment", messData.get("ping"));
            } catch (Exception ex) {

            }
            intent.putExtra("style", "no");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, content.getId(), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            int version = Tools.appVersion(this);
            notificationObject notification = new notificationObject();
            notification.setIsnews(false);
            notification.setNotifId(content.getId());
            notification.setChannelName(channelName);
            notification.setType(501);
            notification.setTitle(title);
            notification.setDescription(description);
            notification.setPhoto(null);
            notification.setSourcephoto(user.getPhoto());
            notification.setSoundurl(soundurl);
            notification.setVibration(vibration);
            notification.setSmallicon((version == 8) ? R.drawable.notifcomment : R.drawable.newcomment_bn);
            notification.setPendingIntent(pendingIntent);
            notificationEngine(notification);
        } catch (Exception ex) {

        }
    }

    /**
     * Reply to the user's comment on a news item (301). It is built like tagusercommentnotif but
     * uses the replies channel name and text, and prints its exception instead of dropping it.
     */
    private void newReplyToYourComment(Map<String, String> messData) {
        try {
            Comment comment = new Comment();
            comment.setId(Integer.parseInt(messData.get("idcomment")));
            News news2 = new News();
            news2.setId(Integer.parseInt(messData.get("newscomment")));
            if (news2.isNotifNewsDisabled(getApplicationContext())) {
                return;
            }
            if (comment.isNotifCommentDisabled(getApplicationContext())) {
                return;
            }
            Comment comment2 = new Comment();
            comment2.setId(Integer.parseInt(messData.get("idcomment")));
            comment2.setNewsId(Integer.parseInt(messData.get("newscomment")));
            User user = new User();
            user.setId(messData.get("uid"));
            user.setName(messData.get("username"));
            user.setPhoto(messData.get("userphoto"));
            user.setLastconnect(Integer.parseInt(messData.get("lastconnect")));
            comment2.setUser(user);
            String channelName = getApplicationContext().getResources().getString(R.string.replies);
            String title = user.getName();
            String description = getApplicationContext().getResources().getString(R.string.you_have_reply);
            Uri soundurl = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.reply);
            long vibration[] = {300, 300, 300, 300, 300};

            News newss = new News();
            newss.setId(Integer.parseInt(messData.get("newscomment")));
            try {
                // A missing or non-numeric "isvideo" leaves the News at its default video flag,
                // which can change the activity chosen by Tools.classTogo.
                newss.setVideo((Integer.parseInt(messData.get("isvideo")) == 1) ? true : false);
            } catch (Exception ex) {

            }
            Intent intent = new Intent(this, Tools.classTogo(newss));
            intent.putExtra("id", newss.getId());
            try {
                intent.putExtra("pingComment", messData.get("ping"));
            } catch (Exception ex) {

            }
            intent.putExtra("notification", "ok");
            intent.putExtra("news", newss);
            intent.putExtra("style", "no");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, newss.getId(), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            int version = Tools.appVersion(this);
            notificationObject notification = new notificationObject();
            notification.setIsnews(false);
            notification.setNotifId(newss.getId());
            notification.setChannelName(channelName);
            notification.setType(301);
            notification.setTitle(title);
            notification.setDescription(description);
            notification.setPhoto(null);
            notification.setSourcephoto(user.getPhoto());
            notification.setSoundurl(soundurl);
            notification.setVibration(vibration);
            notification.setSmallicon((version == 8) ? R.drawable.notifcomment : R.drawable.newcomment_bn);
            notification.setPendingIntent(pendingIntent);
            notificationEngine(notification);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Friendship invitation (type 0) or acceptance (type 1). The user id must be numeric because
     * it is parsed as the request code and notification id. A non-numeric "uid" throws and nothing
     * is posted.
     */
    private void friendsnotif(Map<String, String> messData, int type) {
        try {
            User user = new User();
            user.setId(messData.get("uid"));
            user.setName(messData.get("username"));
            user.setEmail(messData.get("uemail"));
            user.setPhoto(messData.get("userphoto"));
            user.setPublickey(messData.get("upublic"));
            user.setLastconnect(Integer.parseInt(messData.get("lastconnect")));
            String channelName = getApplicationContext().getResources().getString(R.string.friendship);
            String title = user.getName();
            String description = getApplicationContext().getResources().getString(R.string.you_have_friendship);
            String description2 = getApplicationContext().getResources().getString(R.string.accept_your_invitation);
            Uri soundurl = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.reply);
            long vibration[] = {300, 300, 300, 300, 300};
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("notification", "ok");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, Integer.parseInt(user.getId()), intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, Integer.parseInt(user.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            int version = Tools.appVersion(this);
            notificationObject notification = new notificationObject();
            notification.setIsnews(false);
            notification.setNotifId(Integer.parseInt(user.getId()));
            notification.setChannelName(channelName);
            // Type is 701 for both cases, so an acceptance and an invitation from the same user
            // share channel "bn_channel_701", setting key 701 and notification id, and the later
            // one replaces the earlier.
            notification.setType(701);
            notification.setTitle(title);
            // The type argument only picks the text: 0 gives the invitation text, any other value
            // the acceptance text.
            notification.setDescription(((type == 0) ? description : description2));
            notification.setPhoto(null);
            notification.setSourcephoto(user.getPhoto());
            notification.setSoundurl(soundurl);
            notification.setVibration(vibration);
            notification.setSmallicon(R.drawable.newinvitation_bn);
            notification.setPendingIntent(pendingIntent);
            notificationEngine(notification);
        } catch (Exception ex) {

        }
    }

    /**
     * Ban notice (401). It is posted only if Messaging.canShowMessageNotification allows messages
     * from the sending user. The ban duration and message from the payload are passed to
     * NotificationActivity.
     */
    private void usernotif(Map<String, String> messData) {
        try {
            User user = new User();
            user.setId(messData.get("uid"));
            user.setName(messData.get("username"));
            user.setPhoto(messData.get("userphoto"));
            user.setLastconnect(Integer.parseInt(messData.get("lastconnect")));
            if (Messaging.canShowMessageNotification(getApplicationContext(), user) == false) {
                return;
            }
            String channelName = getApplicationContext().getResources().getString(R.string.messages);
            String title = user.getName();
            String description = getApplicationContext().getResources().getString(R.string.you_are_banned);
            Uri soundurl = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.message);
            long vibration[] = {300, 300, 300, 300, 300};
            Intent intent = new Intent(this, NotificationActivity.class);
            intent.putExtra("notification", "ok");
            intent.putExtra("duration", messData.get("duration"));
            intent.putExtra("message", messData.get("msg"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, Integer.parseInt(user.getId()), intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, Integer.parseInt(user.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            int version = Tools.appVersion(this);
            notificationObject notification = new notificationObject();
            notification.setIsnews(false);
            notification.setNotifId(Integer.parseInt(user.getId()));
            notification.setChannelName(channelName);
            notification.setType(401);
            notification.setTitle(title);
            notification.setDescription(description);
            notification.setPhoto(null);
            notification.setSourcephoto(user.getPhoto());
            notification.setSoundurl(soundurl);
            notification.setVibration(vibration);
            notification.setSmallicon((version == 8) ? R.drawable.notifmsg : R.drawable.newmessage_bn);
            notification.setPendingIntent(pendingIntent);
            notificationEngine(notification);
        } catch (Exception ex) {

        }
    }

    /**
     * Direct message (201). It is gated by canShowMessageNotification for the sender. On Android N
     * and later it goes to the conversation-style engine with a reply action; on older versions it
     * becomes a plain notification with generic text.
     */
    private void newMessage(Map<String, String> messData) {
        try {
            User user = new User();
            user.setId(messData.get("uid"));
            user.setName(messData.get("username"));
            user.setEmail(messData.get("useremail"));
            user.setPhoto(messData.get("userphoto"));
            user.setPublickey(messData.get("u_public_key"));
            user.setLastconnect(Integer.parseInt(messData.get("lastconnect")));
            if (Messaging.canShowMessageNotification(getApplicationContext(), user) == false) {
                return;
            }
            String channelName = getApplicationContext().getResources().getString(R.string.messages);
            String title = user.getName();
            // On Android N and later the message text itself ("textmsg") becomes the description,
            // which the conversation style shows; older versions get a fixed string instead.
            String description = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? messData.get("textmsg") : getApplicationContext().getResources().getString(R.string.you_have_message);
            Uri soundurl = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.message);
            long vibration[] = {300, 300, 300, 300, 300};
            Intent intent = new Intent(this, MessagingActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("notification", "ok");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // This PendingIntent is used only on the pre-N path; notificationEngineMessage builds
            // its own content intent with the same target and request code.
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), Integer.parseInt(user.getId()), intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), Integer.parseInt(user.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            int version = Tools.appVersion(this);
            notificationObject notification = new notificationObject();
            notification.setIsnews(false);
            notification.setUser(user);
            notification.setMessage(true);
            notification.setNotifId(Integer.parseInt(user.getId()));
            notification.setChannelName(channelName);
            notification.setType(201);
            notification.setTitle(title);
            notification.setDescription(description);
            notification.setPhoto(null);
            notification.setSourcephoto(user.getPhoto());
            notification.setSoundurl(soundurl);
            notification.setVibration(vibration);
            notification.setSmallicon((version == 8) ? R.drawable.notifmsg : R.drawable.newmessage_bn);
            notification.setPendingIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // nMessage false means each message in the conversation is drawn with its own
                // stored photo rather than the current user's photo.
                notificationEngineMessage(getApplicationContext(), notification, false);
            } else {
                notificationEngine(notification);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * News push. Builds a News object from the payload, optional fields included, so the opened
     * screen can show it without loading it first. Then it chooses sound and channel name by
     * "type" and posts through notificationEngine with isnews set.
     */
    private void sendNotification(Map<String, String> messData) {
        try {
            //////// news //////////////
            String title = messData.get("title");
            String description = messData.get("description");
            String newsid = messData.get("newsid");
            // "type" is required: if it is missing, parseInt throws and the whole news
            // notification is dropped.
            int type = Integer.parseInt(messData.get("type"));
            String photo = messData.get("photo");
            String sourcephoto = messData.get("sourcephoto");
            // Records the news id before building anything, so it is stored even if a later step
            // fails.
            Tools.setNewsNotif(getApplicationContext(), Integer.parseInt(newsid));
            int id = 0;
            News news = new News();
            news.setId(Integer.parseInt(newsid));
            try {
                news.setVideo((Integer.parseInt(messData.get("isvideo")) == 1) ? true : false);
            } catch (Exception ex) {

            }
            // The News title is taken from "description", while the notification's own title below
            // comes from "title".
            news.setTitle(description);
            try {
                news.setText(messData.get("article"));
            } catch (Exception ex) {

            }
            news.setImage(photo);
            news.setTemps(messData.get("temps"));
            news.setUrl(messData.get("url"));
            /////////////// set likes and dislikes ///////
            try {
                // Each optional numeric field has its own try, so a missing likes or dislikes
                // value leaves the default and does not stop the rest.
                news.setLikes(Integer.parseInt(messData.get("likes")));
            } catch (Exception ex) {

            }
            try {
                news.setDislikes(Integer.parseInt(messData.get("dislikes")));
            } catch (Exception ex) {

            }
            try {
                Source source = new Source();
                // "sourceid" is required for the source: if it is missing, this parse throws and
                // the News gets no Source at all, while the optional fields below only fall back
                // to defaults one by one.
                source.setId(Integer.parseInt(messData.get("sourceid")));
                source.setName(messData.get("sourcename"));
                try {
                    source.setIconsource(messData.get("sourcephoto"));
                } catch (Exception ex) {

                }
                try {
                    source.setFollowers(Integer.parseInt(messData.get("followers")));
                } catch (Exception ex) {

                }
                try {
                    source.setTotalnews(Integer.parseInt(messData.get("tnews")));
                } catch (Exception ex) {

                }
                try {
                    source.setViews(Integer.parseInt(messData.get("tviews")));
                } catch (Exception ex) {

                }
                try {
                    source.setFullcontent((Integer.parseInt(messData.get("full_content")) == 1) ? true : false);
                } catch (Exception ex) {

                }
                try {
                    source.setRevenuShare((Integer.parseInt(messData.get("revenu_share")) == 1) ? true : false);
                } catch (Exception ex) {

                }

                try {
                    source.setNativeadsadunit((messData.get("native_ads_srs")));
                } catch (Exception ex) {

                }
                try {
                    source.setInterstitialadunit((messData.get("interstital_ads_srs")));
                } catch (Exception ex) {

                }
                try {
                    source.setNativeadsRelatedadunit((messData.get("native_ads_rlt")));
                } catch (Exception ex) {

                }

                news.setSource(source);
            } catch (Exception ex) {

            }
            try {
                Topic topic = new Topic();
                // Same rule for the topic: a missing "topicnews" leaves the News without a topic.
                topic.setId(Integer.parseInt(messData.get("topicnews")));
                topic.setTitle(messData.get("topicname"));
                topic.setPhoto(messData.get("topicphoto"));
                news.setTopic(topic);
            } catch (Exception ex) {

            }
            try {
                news.setHideAds(Integer.parseInt(messData.get("hide_ads")) == 1 ? true : false);
            } catch (Exception ex) {

            }
            try {
                news.setAutoOpenBrowser(Integer.parseInt(messData.get("auto_open_browser")) == 1 ? true : false);
            } catch (Exception ex) {

            }
            try {
                news.setAfraid_even_notif(Integer.parseInt(messData.get("afraid_even_notif")) == 1 ? true : false);
            } catch (Exception ex) {

            }

            try {
                news.setExternal_browser_level(Integer.parseInt(messData.get("external_browser_level")));
            } catch (Exception ex) {

            }

            try {
                // id is the news id used as the PendingIntent request code; it stays 0 if newsid
                // cannot be parsed.
                id = Integer.parseInt(newsid);
            } catch (Exception ex) {

            }

            PendingIntent pendingIntent = null;
            try {
                Intent intent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // A news id of "0" opens DashboardActivity; any other id opens the screen
                    // Tools.classTogo picks for the News, with the whole News as an extra.
                    if (newsid.equals("0")) {
                        intent = new Intent(this, DashboardActivity.class);
                        intent.putExtra("notification", "ok");
                    } else {
                        intent = new Intent(this, Tools.classTogo(news));
                        intent.putExtra("id", newsid);
                        intent.putExtra("notification", "ok");
                        intent.putExtra("news", news);
                        intent.putExtra("style", "no");
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // If building the intent throws, for example when classTogo fails,
                    // pendingIntent stays null and the notification is still posted without a
                    // content intent.
                    pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, id, intent, PendingIntent.FLAG_MUTABLE);
                } else {
                    if (newsid.equals("0")) {
                        intent = new Intent(this, DashboardActivity.class);
                        intent.putExtra("notification", "ok");
                    } else {
                        intent = new Intent(this, Tools.classTogo(news));
                        intent.putExtra("id", newsid);
                        intent.putExtra("notification", "ok");
                        intent.putExtra("news", news);
                        intent.putExtra("style", "no");
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            } catch (Exception ex) {

            }
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            try {
                // Type 101 gets the bundled breaking-news sound; every other type keeps the system
                // default notification sound.
                if (type == 101) {
                    defaultSoundUri = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.breakingnews);
                }
            } catch (Exception ex) {

            }

            long vibration[] = {300, 300, 300, 300, 300};
            String channelName = getApplicationContext().getResources().getString(R.string.breaking_news_channel);
            // Type 100 uses the trending channel name; every other type uses the breaking news
            // name.
            if (type == 100) {
                channelName = getApplicationContext().getResources().getString(R.string.trending_news_channel);
            }
            notificationObject notification = new notificationObject();
            notification.setIsnews(true);
            // The notification id is the news type, not the news id, so each new news push of a
            // type replaces the one before. For example, a second type-101 push overwrites the
            // first on the tray.
            notification.setNotifId(type);
            notification.setChannelName(channelName);
            notification.setType(type);
            notification.setTitle(title);
            notification.setDescription(description);
            notification.setPhoto(photo);
            notification.setSourcephoto(sourcephoto);
            notification.setSoundurl(defaultSoundUri);
            notification.setVibration(vibration);
            notification.setSmallicon(R.drawable.notificon);
            notification.setPendingIntent(pendingIntent);
            notificationEngine(notification);
        } catch (Exception ex) {

        }
    }

    /**
     * Static so it can be called with any Context. It draws every entry of MESSAGES as a
     * MessagingStyle conversation with a direct-reply action and posts it under the notification's
     * id. Unlike notificationEngine, it posts without checking the type setting or setting 6.
     */
    public static void notificationEngineMessage(Context context, notificationObject notification, boolean nMessage) {
        Uri soundurl = null;
        long vibration[] = null;
        String channelId = null;
        String channelName = null;
        try {
            Boolean vibraAll = Setting.checkSetting(30, context, true);
            // isTimeOkayHours returning false means quiet hours. So timeOkay true is the normal
            // case, and the !timeOkay branch is the sleeping one.
            Boolean timeOkay = NotificationsManager.isTimeOkayHours(context);
            Boolean soundAll = Setting.checkSetting(14, context, true);
            // The "my_channel_" prefix keeps message channels apart from the "bn_channel_"
            // channels that notificationEngine creates.
            channelId = "my_channel_" + notification.getType();
            soundurl = Uri.parse("android.resource://" + Tools.appPackage(context) + "/" + R.raw.message);
            vibration = new long[]{300, 300, 300, 300, 300};
            channelName = notification.getChannelName();
            // quiet hours, vibration and sound settings
            if (!timeOkay) {
                soundurl = Uri.parse("android.resource://" + Tools.appPackage(context) + "/" + R.raw.breakingnewsmute);
                vibration = new long[]{0};
                channelId += "_sleep";
                channelName += " (Sleeping)";
            } else {
                if (vibraAll == false) {
                    vibration = new long[]{0};
                    channelId += "_no_vib";
                    channelName += " (No Vibration)";
                }
                try {
                    if (soundAll == false) {
                        soundurl = Uri.parse("android.resource://" + Tools.appPackage(context) + "/" + R.raw.breakingnewsmute);
                        channelId += "_no_sound";
                        channelName += " (No Sound)";
                    }
                } catch (Exception ex) {

                }
            }
            String image = "";
            try {
                User photoUser = null;
                if (nMessage == true) {
                    // nMessage true takes the picture from the signed-in user; otherwise it takes
                    // it from the notification's user. If either is null, image stays "".
                    photoUser = User.getUser(context, true);
                } else {
                    photoUser = notification.getUser();
                }
                image = photoUser.getPhoto();
            } catch (Exception ex) {

            }

            try {
                // The new message is added before the notification is built, so it appears as the
                // last entry of the conversation drawn below.
                MESSAGES.add(new Message(notification.getDescription(), notification.getTitle(), image));
                int notifictionId = notification.getNotifId();
                PendingIntent pendingIntent = null;
                Intent intent = new Intent(context, MessagingActivity.class);
                intent.putExtra("user", notification.getUser());
                intent.putExtra("notification", "ok");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The sender's user id, parsed as an int, is the request code, so each
                    // sender's content intent is kept apart; a non-numeric id throws and the catch
                    // below prints it.
                    pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(notification.getUser().getId()), intent, PendingIntent.FLAG_MUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(notification.getUser().getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                PendingIntent replyPendingIntent = null;
                // The text typed in the reply box is returned in the RemoteInput results bundle
                // under "key_text_reply".
                RemoteInput remoteInput = new RemoteInput.Builder("key_text_reply")
                        .setLabel(context.getResources().getString(R.string.your_awnser))
                        .build();

                // The reply intent's request code is the sender's notification id, so each
                // sender's notification replies to that sender. It does not clash with the dismiss
                // intent because the two target different receivers, and matching includes the
                // component.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent replyIntent = new Intent(context, DirectReplyReceiver.class);
                    replyIntent.putExtra("sender", notification.getUser());
                    replyIntent.putExtra("idnotif", notification.getNotifId());
                    replyIntent.putExtra("chanelname", notification.getChannelName());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        replyPendingIntent = PendingIntent.getBroadcast(context, notification.getNotifId(), replyIntent, PendingIntent.FLAG_MUTABLE);
                    } else {
                        replyPendingIntent = PendingIntent.getBroadcast(context, notification.getNotifId(), replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                }
                // The action is built even before Android N, where replyPendingIntent stays null;
                // newMessage only calls this method on Android N and later.
                NotificationCompat.Action action =
                        new NotificationCompat.Action.Builder(R.drawable.ic_reply, context.getResources().getString(R.string.reply), replyPendingIntent)
                                .addRemoteInput(remoteInput)
                                .build();
                // "Me" is the display name of the device user in the conversation style.
                NotificationCompat.MessagingStyle messagingStyle
                        = new NotificationCompat.MessagingStyle("Me");
                messagingStyle.setConversationTitle("");
                // keeps the last downloaded picture when a download fails
                Bitmap bm2 = null;
                for (Message message : MESSAGES) {
                    try {
                        String image2;
                        // With nMessage true every message gets the signed-in user's photo, looked
                        // up again on each pass; otherwise each message uses the photo saved with
                        // it.
                        if (nMessage == true) {
                            User userMine = User.getUser(context, true);
                            image2 = userMine.getPhoto();
                        } else {
                            image2 = message.getPhoto();
                        }
                        bm2 = Tools.downloadBitmapFromUrl(image2, 0, 0);
                    } catch (Exception ex) {

                    }
                    Person sender = null;
                    try {
                        // The sender key is the sender's name, so two people with the same name
                        // count as one person. Without a picture the Person has no icon.
                        sender = new Person.Builder().setIcon(bm2 == null ? null : IconCompat.createWithBitmap(bm2)).
                                setName(message.getSender()).setKey(message.getSender().toString()).build();
                    } catch (Exception ex) {

                    }
                    // If building the Person threw, sender stays null and the message is added
                    // without a sender.
                    messagingStyle.addMessage(new NotificationCompat.MessagingStyle.Message(message.getText(), message.getTimestamp(), sender));
                }
                Notification messageNotification = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.notifmsg)
                        .setStyle(messagingStyle)
                        .addAction(action)
                        .setColor(Color.RED)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory("msg")
                        .setContentIntent(pendingIntent)
                        .setDeleteIntent(createOnDismissedIntentMessage(context))
                        .setAutoCancel(true)
                        .setSound(soundurl)
                        .setVibrate(vibration)
                        .setOnlyAlertOnce(true)
                        .build();
                NotificationManagerCompat notificationTrayManager = NotificationManagerCompat.from(context);
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build();
                    // createNotificationChannel on an existing id leaves its sound and vibration
                    // as they were and only updates the name and description, which is why the
                    // mode is encoded in the id above.
                    NotificationChannel channelp = new NotificationChannel(channelId, channelName,
                            NotificationManager.IMPORTANCE_HIGH);
                    channelp.setDescription("");
                    channelp.enableLights(true);
                    channelp.setLightColor(Color.RED);
                    channelp.enableVibration(true);
                    channelp.setSound(soundurl, audioAttributes);
                    notificationTrayManager.createNotificationChannel(channelp);
                }
                // The id is the sender's user id (from newMessage), so each sender has one
                // notification, re-posted with the full MESSAGES list every time.
                notificationTrayManager.notify(notifictionId, messageNotification);
            } catch (Exception exnotificationTray) {
                exnotificationTray.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts a regular notification built from a notificationObject. Sound, vibration and channel
     * come from the object unless quiet hours or settings 30 and 14 override them. The large icon
     * comes from the source photo, and the body style is a big picture or big text. Posting needs
     * setting <type> on (default true) and setting 6 off.
     */
    public void notificationEngine(notificationObject notification) {
        Uri soundurl = null;
        long vibration[] = null;
        String channelId = null;
        String channelName = null;
        Boolean vibraAll = Setting.checkSetting(30, getApplicationContext(), true);
        Boolean timeOkay = NotificationsManager.isTimeOkayHours(getApplicationContext());
        Boolean soundAll = Setting.checkSetting(14, getApplicationContext(), true);
        // The channel id ends with the numeric type, so each kind of notification has its own
        // channel, for example "bn_channel_901" for new posts.
        channelId = "bn_channel_" + notification.getType();
        soundurl = notification.getSoundurl();
        vibration = notification.getVibration();
        channelName = notification.getChannelName();
        String sourcePhoto = notification.getSourcephoto();
        String title = notification.getTitle();
        String description = notification.getDescription();
        int smallicon = notification.getSmallicon();
        PendingIntent pendingIntent = notification.getPendingIntent();
        String photo = notification.getPhoto();
        int type = notification.getType();
        int notifictionId = notification.getNotifId();
        // quiet hours, vibration and sound settings
        if (!timeOkay) {
            soundurl = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.breakingnewsmute);
            vibration = new long[]{0};
            channelId += "_sleep";
            channelName += " (Sleeping)";
        } else {
            if (vibraAll == false) {
                vibration = new long[]{0};
                channelId += "_no_vib";
                channelName += " (No Vibration)";
            }
            try {
                if (soundAll == false) {
                    soundurl = Uri.parse("android.resource://" + Tools.appPackage(getApplicationContext()) + "/" + R.raw.breakingnewsmute);
                    channelId += "_no_sound";
                    channelName += " (No Sound)";
                }
            } catch (Exception ex) {

            }
        }
        Bitmap bm = null;
        String image = notification.isnews ? "" : sourcePhoto; // news notifications skip the source photo
        try {
            // The fallback below runs only when the download throws; a download that returns null
            // leaves the notification without a large icon.
            bm = Tools.downloadBitmapFromUrl(image, 0, 0);
        } catch (Exception ex) {
            // fall back to the app icon
            try {
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.notificon);
            } catch (Exception ex2) {

            }
        }
        ///////// mute and unfollow ////////
        String dpString = getResources().getString(R.string.disable);
        String ufString = getResources().getString(R.string.unfollow);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(title)
                .setContentText(description)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setTicker(description)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setColor(ContextCompat.getColor(getApplication(), R.color.colorPrimary))
                .setAutoCancel(true)
                .setLargeIcon(bm)
                .setSmallIcon(smallicon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(soundurl)
                .setLights(Color.RED, 3000, 3000)
                .setVibrate(vibration)
                .setContentIntent(pendingIntent);

        // Only new-post notifications (901) get the disable and unfollow buttons; their
        // PendingIntents come from newPostNotif.
        if (notification.isIsnewPost()) {
            builder.addAction(R.drawable.ic_bell_no_notif, dpString, notification.turnoffnotifIntent);
            builder.addAction(R.drawable.ic_unfollow_poster, ufString, notification.unfollowIntent);
        }

        // Setting 15 (default true) allows the big picture style. Every builder except
        // sendNotification sets photo to null, so photo.isEmpty() throws, pictureAttach stays
        // false and the big text style is used. A news photo that fails to download also ends in
        // big text.
        if (Setting.checkSetting(15, getApplicationContext(), true)) {
            Boolean pictureAttach = false;
            try {
                Bitmap bm2 = null;
                if (photo.isEmpty() == false) {
                    bm2 = Tools.downloadBitmapFromUrl(photo, 0, 0);
                    if (bm2 != null) {
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                        builder.setStyle(bigPictureStyle.bigPicture(bm2).setSummaryText(description));
                        pictureAttach = true;
                    } else {
                        pictureAttach = false;
                    }
                } else {
                    pictureAttach = false;
                }
            } catch (Exception ex) {

            }

            if (pictureAttach == false) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                builder.setStyle(bigTextStyle.bigText(description));
            }
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            builder.setStyle(bigTextStyle.bigText(description));
        }

        NotificationManager notificationTrayManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            NotificationChannel channelp = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            channelp.setDescription("");
            channelp.enableLights(true);
            channelp.setLightColor(Color.RED);
            channelp.enableVibration(true);
            // Unlike notificationEngineMessage, this also copies the vibration pattern onto the
            // channel. With the pattern {0} in quiet hours or with vibration off, the channel gets
            // a pattern with nothing to vibrate.
            channelp.setVibrationPattern(vibration);
            channelp.setSound(soundurl, audioAttributes);
            // The channel is created or updated even when the check below decides not to post.
            notificationTrayManager.createNotificationChannel(channelp);
        }
        Notification builtNotification = builder.build();
        // The notification type doubles as a setting key. For example, a new-post push checks
        // checkSetting(901) with default true, and nothing is posted while setting 6 reads true.
        if (Setting.checkSetting(type, getApplicationContext(), true) && Setting.checkSetting(6, getApplicationContext(), false) == false) {
            try {
                notificationTrayManager.notify(notifictionId, builtNotification);
            } catch (Exception ex) {

            }

        }
    }

    /**
     * Request code 1 and no extras mean every message notification shares this one dismiss
     * PendingIntent.
     */
    private static PendingIntent createOnDismissedIntentMessage(Context context) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(),
                1, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Unlike the message variant, this one carries the id as "newsid" and a layout string as
     * "style", and uses the id as request code, so each notification gets its own dismiss intent.
     */
    private PendingIntent createOnDismissedIntent(Context context, int notificationId, String layout) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("newsid", notificationId);
        intent.putExtra("style", layout);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(),
                notificationId, intent, PendingIntent.FLAG_MUTABLE);
        return pendingIntent;
    }

    /**
     * Reads the "id" extra as a decimal string, the form newPostNotif puts on its action intents,
     * where it equals the post's notification id. A missing or non-numeric extra throws to the
     * caller.
     */
    public static void dismissNotification(Context context, Intent intent) {
        String id = intent.getExtras().getString("id");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Integer.parseInt(id));
    }

    /**
     * Shared base for the room invite, accept, decline and join request notifications. All of them
     * post on CHANNEL_ID_ROOMS_NOTIF with the system default sound and five one-second vibration
     * steps.
     */
    private NotificationCompat.Builder getBasicNotificationBuilder() {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID_ROOMS_NOTIF)
                        .setSmallIcon(R.drawable.notifcomment)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setSound(alarmSound)
                        .setPriority(NotificationCompat.PRIORITY_MAX);
        return notificationBuilder;
    }

    /**
     * Builder for room message notifications on the "Room Messages" channel. A muted room (silent
     * true) gets setSilent instead of the default sound, so the update is shown without sound or
     * vibration.
     */
    private NotificationCompat.Builder getGroupsMessagesNotificationBuilder(boolean silent) {
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "Room Messages")
                        .setSmallIcon(R.drawable.notifcomment)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        if (!silent) {
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        } else {
            notificationBuilder.setSilent(true);
        }
        return notificationBuilder;
    }

    /**
     * Invitation accepted. It first subscribes to the room's topic so later room message pushes
     * reach this device. Tapping opens the room chat with ManageGroupsActivity underneath.
     * "notif_id" is both the PendingIntent request code and the notification id.
     */
    private void createAcceptNotification(RemoteMessage remoteMessage) {
        String senderName = remoteMessage.getData().get("sender_name");
        String groupName = remoteMessage.getData().get("group_name");
        int groupId = Integer.parseInt(remoteMessage.getData().get("group_id"));
        int notificationId = Integer.parseInt(remoteMessage.getData().get("notif_id"));

        FirebaseMessaging.getInstance().subscribeToTopic(FirebaseUtil.getTopicId(groupId));

        Intent notificationIntent = new Intent(getContext(), RoomChatActivity.class);
        notificationIntent.putExtra(KEY_ROOM_ID, groupId);


        Intent parentIntent = new Intent(getContext(), ManageGroupsActivity.class);

        // addParentStack adds the parents declared for ManageGroupsActivity in the manifest, then
        // the explicit parent and the chat are pushed on top, so Back from the chat returns to the
        // group list.
        PendingIntent contentPendingIntent = TaskStackBuilder.create(getContext())
                .addParentStack(ManageGroupsActivity.class)
                .addNextIntent(parentIntent)
                .addNextIntent(notificationIntent)
                .getPendingIntent(notificationId,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder notificationBuilder = getBasicNotificationBuilder()
                .setContentText(getString(R.string.room_invitation_accept, senderName, groupName))
                .setContentIntent(contentPendingIntent);
        // The notify call below builds the notification again from the same builder rather than
        // reusing this object.
        Notification notification = notificationBuilder.build();
        NotificationManagerCompat.from(this).notify(notificationId, notificationBuilder.build());
    }

    /**
     * Invitation declined. Tapping opens only ManageGroupsActivity; "group_id" is parsed, so it
     * must be numeric, but it is not used further.
     */
    private void createDeclineNotification(RemoteMessage remoteMessage) {
        String senderName = remoteMessage.getData().get("sender_name");
        String groupName = remoteMessage.getData().get("group_name");
        int groupId = Integer.parseInt(remoteMessage.getData().get("group_id"));
        int notificationId = Integer.parseInt(remoteMessage.getData().get("notif_id"));

        Intent parentIntent = new Intent(getContext(), ManageGroupsActivity.class);

        PendingIntent contentPendingIntent = TaskStackBuilder.create(getContext())
                .addNextIntent(parentIntent)
                .getPendingIntent(notificationId,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = getBasicNotificationBuilder()
                .setContentText(getString(R.string.decline, senderName, groupName))
                .setContentIntent(contentPendingIntent);
        Notification notification = notificationBuilder.build();
        NotificationManagerCompat.from(this).notify(notificationId, notificationBuilder.build());
    }

    /**
     * Room invitation. Tapping opens the room in the member chat screen, again over
     * ManageGroupsActivity.
     */
    private void createInviteNotification(RemoteMessage remoteMessage) {
        String senderName = remoteMessage.getData().get("sender_name");
        String groupName = remoteMessage.getData().get("group_name");
        int groupId = Integer.parseInt(remoteMessage.getData().get("group_id"));
        int notificationId = Integer.parseInt(remoteMessage.getData().get("notif_id"));

        Intent notificationIntent = new Intent(getContext(), RoomChatMemberActivity.class);
        notificationIntent.putExtra(KEY_ROOM_ID, groupId);


        Intent parentIntent = new Intent(getContext(), ManageGroupsActivity.class);

        PendingIntent contentPendingIntent = TaskStackBuilder.create(getContext())
                .addParentStack(ManageGroupsActivity.class)
                .addNextIntent(parentIntent)
                .addNextIntent(notificationIntent)
                .getPendingIntent(notificationId,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = getBasicNotificationBuilder()
                .setContentText(getString(R.string.rooms_invite, senderName, groupName))
                .setContentIntent(contentPendingIntent);
        Notification notification = notificationBuilder.build();
        NotificationManagerCompat.from(this).notify(notificationId, notificationBuilder.build());
    }

    /**
     * Join request for a room the user manages. The back stack is the admin chat of that room,
     * then the request list, both carrying the room id under KEY_ROOM_ID.
     */
    private void createJoinRequestNotification(RemoteMessage remoteMessage) {
        String senderName = remoteMessage.getData().get("sender_name");
        String groupName = remoteMessage.getData().get("group_name");
        int groupId = Integer.parseInt(remoteMessage.getData().get("group_id"));
        int notificationId = Integer.parseInt(remoteMessage.getData().get("notif_id"));

        Intent notificationIntent = new Intent(getContext(), RoomRequestsActivity.class);
        notificationIntent.putExtra(KEY_ROOM_ID, groupId);

        Intent parentIntent = new Intent(getContext(), RoomChatActivity.class);
        parentIntent.putExtra(KEY_ROOM_ID, groupId);

        PendingIntent contentPendingIntent = TaskStackBuilder.create(getContext())
                .addParentStack(RoomChatActivity.class)
                .addNextIntent(parentIntent)
                .addNextIntent(notificationIntent)
                .getPendingIntent(notificationId,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = getBasicNotificationBuilder()
                .setContentText(getString(R.string.joinrequest, senderName, groupName))
                .setContentIntent(contentPendingIntent);
        Notification notification = notificationBuilder.build();
        NotificationManagerCompat.from(this).notify(notificationId, notificationBuilder.build());
    }

    /**
     * The service itself serves as the Context for every intent and utility call.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Room chat message. It is skipped when a chat screen is open in the foreground for this same
     * room, when the sender is the current user, or when the room's notifications are disabled.
     * Otherwise the message is added to the room's stored conversation and posted under the room
     * id.
     */
    private void createGroupMessageNotification(RemoteMessage remoteMessage) {
        String senderId = remoteMessage.getData().get("sender_id");
        int groupId = Integer.parseInt(remoteMessage.getData().get("group_id"));
        boolean canShowNotif = (ApplicationUtil.isActivityInBackStack(getContext(), RoomChatMemberActivity.class.getName()) && ApplicationUtil.isAppOnForeground(getContext())
                || ApplicationUtil.isActivityInBackStack(getContext(), RoomChatActivity.class.getName()) && ApplicationUtil.isAppOnForeground(getContext()));
        // canShowNotif is true while a room chat screen is open with the app in the foreground.
        // Only the match with the last visited room suppresses the notification, so a message for
        // another room is still shown.
        if (canShowNotif && roomsPreference.getLastVisitedRoom() == groupId) {
            return;
        }
        if (Objects.equals(senderId, currentUserId)) {
            return;
        }
        if (DBS.isRoomNotificationsDisabled(groupId)) {
            return;
        }
        String senderName = remoteMessage.getData().get("sender_name");
        String senderPicture = remoteMessage.getData().get("sender_picture");
        String adminId = remoteMessage.getData().get("admin_id");
        String groupName = remoteMessage.getData().get("group_name");
        String content = remoteMessage.getData().get("msg");
        int contentType = Integer.parseInt(remoteMessage.getData().get("msg_type"));
        int notificationId = Integer.parseInt(remoteMessage.getData().get("notif_id"));


        Bitmap senderImage = null;
        try {
            // The picture is fetched directly over a URL connection wrapped by Firebase
            // Performance monitoring. A null or bad URL throws MalformedURLException, an
            // IOException, so the sender simply gets no icon.
            senderImage = BitmapFactory.decodeStream(((URLConnection) FirebasePerfUrlConnection
                    .instrument(new URL(senderPicture).openConnection())).getInputStream());
        } catch (IOException e) {

        }
        Person.Builder senderPerson = new Person.Builder()
                .setName(senderName);
        if (senderImage != null) {
            senderPerson.setIcon(IconCompat.createWithBitmap(senderImage));
        }
        NotificationCompat.MessagingStyle currentStyle = currentGroupConversations.get(groupId);
        // A new conversation starts with the sender as the style's user whenever no style is
        // stored for this room.
        if (currentStyle == null || currentGroupConversations.isEmpty() || !currentGroupConversations.containsKey(groupId)) {
            currentStyle = new NotificationCompat.MessagingStyle(senderPerson.build());
        }
        currentStyle.setGroupConversation(true);
        currentStyle.setConversationTitle(groupName);
        // Any historic messages of the stored style are copied into its visible message list
        // before the new message is added.
        List<NotificationCompat.MessagingStyle.Message> messages = currentStyle.getHistoricMessages();
        for (NotificationCompat.MessagingStyle.Message message : messages) {
            currentStyle.addMessage(message);
        }
        NotificationCompat.MessagingStyle.Message message = new NotificationCompat.MessagingStyle.Message(content, Calendar.getInstance().getTimeInMillis(), senderPerson.build());
        // Message types 1 and 4 show a fixed placeholder text instead of the raw "msg" content.
        if (contentType == 1 || contentType == 4) {
            message = new NotificationCompat.MessagingStyle.Message("\uD83D\uDC7D GIF", Calendar.getInstance().getTimeInMillis(), senderPerson.build());
        }
        currentStyle.addMessage(message);

        Intent notificationIntent;
        Intent parentIntent;
        // Admins open the admin chat screen and other members the member chat screen; both sit
        // over ManageGroupsActivity.
        if (Objects.equals(adminId, currentUserId)) {
            notificationIntent = new Intent(getContext(), RoomChatActivity.class);
            notificationIntent.putExtra(KEY_ROOM_ID, groupId);
            parentIntent = new Intent(getContext(), ManageGroupsActivity.class);
        } else {
            notificationIntent = new Intent(getContext(), RoomChatMemberActivity.class);
            notificationIntent.putExtra(KEY_ROOM_ID, groupId);
            parentIntent = new Intent(getContext(), ManageGroupsActivity.class);
        }

        PendingIntent contentPendingIntent = TaskStackBuilder.create(getContext())
                .addParentStack(ManageGroupsActivity.class)
                .addNextIntent(parentIntent)
                .addNextIntent(notificationIntent)
                .getPendingIntent(notificationId,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        Intent cancelIntent = new Intent(this, OnNotificationCancelBroadcastReceiver.class);
        cancelIntent.putExtra(KEY_ROOM_ID, groupId);
        // Carries the room id and uses the room id as request code, so each room's notification
        // clears its own conversation.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                groupId /* Request code */, cancelIntent, PendingIntent.FLAG_IMMUTABLE);


        // DBS.isRoomNotificationsMuted decides the silent flag of the builder.
        NotificationCompat.Builder notificationBuilder = getGroupsMessagesNotificationBuilder(DBS.isRoomNotificationsMuted(groupId))
                .setContentIntent(contentPendingIntent)
                .setGroup(groupName)
                .setDeleteIntent(cancelPendingIntent)
                .setStyle(currentStyle);

        // Stored before posting, so the next message for this room extends this conversation.
        currentGroupConversations.put(groupId, currentStyle);

        Notification notification = notificationBuilder.build();
        // The room id, not "notif_id", is the notification id, so each room keeps exactly one
        // notification that is replaced on every message; "notif_id" only serves as the content
        // PendingIntent's request code.
        NotificationManagerCompat.from(this).notify(groupId, notificationBuilder.build());
    }

    @Override
    public void onCreate() {
        // DBS and RoomsPreference are set up here, before any push arrives, because
        // createGroupMessageNotification reads roomsPreference and calls DBS.
        super.onCreate();
        DBS.getInstance(this);
        roomsPreference = RoomsPreference.getInstance(this);
        try {
            // If the user lookup throws, currentUserId stays "" and the sender and admin
            // comparisons in createGroupMessageNotification only match an empty id.
            User user = User.getUser(getContext(), true);
            currentUserId = user.getId();
        } catch (Exception ex) {

        }
        try {
            // The static conversation map is emptied each time the service is created, so a new
            // service instance starts every room conversation with no earlier messages.
            currentGroupConversations.clear();
        } catch (Exception ex) {

        }
    }
}
