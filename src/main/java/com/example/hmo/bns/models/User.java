/*
 * User is both a serializable profile bean and the holder of the signed-in account. That account
 * is Java-serialized, Base64-encoded and stored under the key "user" in the "bns_user"
 * preferences. current caches the decoded copy, and currentApp records which application context
 * filled it. Blocking, unblocking and scoring go through DBS, and blocking is also sent to the
 * server through DAOG2. putPhoto loads the picture with Glide.
 */
package com.example.hmo.bns.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.example.hmo.bns.R;
import com.example.hmo.bns.data.DAOG2;
import com.example.hmo.bns.data.DBS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A user. The signed-in user is kept in SharedPreferences (updateUserAccount / getUser / logout);
 * with nobody signed in getUser gives an empty User (email ""). For a phone sign-up the phone
 * number stands in the email field.
 */
public class User implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored accounts readable after compatible field changes to
     * the class. If it changed, the read in getUser would fail and fall back to an empty user.
     */
    private static final long serialVersionUID = 1L;
    /**
     * getUser returns this very object, so any setter a caller uses changes the cached account at
     * once, even before it is saved. lastConnect relies on that.
     */
    private static User current;
    /**
     * Compared by reference in getUser: a different application context forces a fresh read from
     * storage.
     */
    private static Context currentApp;

    private String id = "";
    private String name = "";
    private String email = "";
    private String photo = "";
    private String publickey = "";
    private String privatekey = "";
    private String loginwith = "";
    private String phoneNumber = "";
    private String temps = "";
    private int lastconnect;
    private int karma;
    private int userpopularity;
    private int trustLevel;
    private boolean woman;
    private boolean connected;
    private boolean hasAccount;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("bns_user", Context.MODE_PRIVATE);
    }

    /** The signed-in user; reload true reads it again from storage. */
    public static synchronized User getUser(Context context, boolean reload) {
        // The account is read again in three cases: nothing is cached yet, reload is asked for, or
        // the application context changed since the last load.
        if (current == null || reload || currentApp != context.getApplicationContext()) {
            User user = null;
            String s = prefs(context).getString("user", null);
            if (s != null) {
                // A missing key, bad Base64, a failed deserialization or a wrong class each leave
                // user null. A fresh empty User is then cached, so callers never get null.
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT)))) {
                    user = (User) in.readObject();
                } catch (Exception ignored) {
                }
            }
            current = user != null ? user : new User();
            currentApp = context.getApplicationContext();
        }
        return current;
    }

    /** Stores user as the signed-in user. */
    public static synchronized void updateUserAccount(User user, Context context) {
        // If serialization fails, nothing is stored and current keeps its old value, with no error
        // reported.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                // Every non-transient field is written, and none here is transient, so the whole
                // profile goes into storage.
                out.writeObject(user);
            }
            // NO_WRAP keeps the string on one line, and the DEFAULT decoding in getUser accepts
            // it. apply writes in the background, but current is set right away, so reads in this
            // process see the new user immediately.
            prefs(context).edit().putString("user", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
            current = user;
            currentApp = context.getApplicationContext();
        } catch (Exception ignored) {
        }
    }

    public static synchronized void logout(Context context) {
        prefs(context).edit().remove("user").apply();
        // The cached user becomes empty while currentApp stays the same, so getUser keeps
        // returning this empty user without reading storage again.
        current = new User();
    }

    /** Records now (seconds) as the signed-in user's last connection. */
    public static void lastConnect(Context context) {
        User me = getUser(context, false);
        // Only a signed-in user, meaning one with a non-empty email, is updated. With nobody
        // signed in, the empty User is never saved, so a logout is not undone.
        if (!me.getEmail().isEmpty()) {
            // Milliseconds divided by 1000 give seconds since the epoch: 1700000000000 ms becomes
            // 1700000000, which still fits in an int.
            me.setLastconnect((int) (System.currentTimeMillis() / 1000));
            updateUserAccount(me, context);
        }
    }

    /** How close I am to this user: the engagement points tracked with them, plus 10 if I follow them. */
    public static int getUserScore(User user) {
        try {
            // For example, engagement 3 with a followed user gives 13, and an unfollowed user with
            // engagement 3 gives 3. Any exception from DBS gives 0.
            return DBS.getEngagement(user) + (DBS.isUserfollowed(user) ? 10 : 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Shows the photo (round when asked), or the default avatar when there is none. */
    public void putPhoto(Context context, ImageView view, boolean round) {
        // The fallback avatar follows the woman flag. Glide uses it both as the placeholder while
        // loading and as the image if the load fails.
        int avatar = woman ? R.drawable.ic_female : R.drawable.ic_face;
        // A null or empty photo skips Glide entirely and sets the resource directly.
        if (photo == null || photo.isEmpty()) {
            view.setImageResource(avatar);
            return;
        }
        // circleCrop is added only when round is true; either way the request is loaded into view.
        RequestBuilder<Drawable> request = Glide.with(context).load(photo).placeholder(avatar).error(avatar);
        (round ? request.circleCrop() : request).into(view);
    }

    public boolean isUserBlocked(Context context) {
        DBS.getInstance(context);
        return DBS.isUserBlocked(this);
    }

    /** Blocks this user, here and on the server. */
    public void blockUser(Context context) {
        DBS.getInstance(context);
        DBS.blockUser(this);
        // The local block is written first and the server is then told with flag 1. unblockUser
        // does the same steps with flag 0.
        DAOG2.blockuser(context, this, 1);
    }

    public void unblockUser(Context context) {
        DBS.getInstance(context);
        DBS.unblockUser(this);
        DAOG2.blockuser(context, this, 0);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public String getPrivatekey() {
        return privatekey;
    }

    public void setPrivatekey(String privatekey) {
        this.privatekey = privatekey;
    }

    public String getLoginwith() {
        return loginwith;
    }

    public void setLoginwith(String loginwith) {
        this.loginwith = loginwith;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getTemps() {
        return temps;
    }

    public void setTemps(String temps) {
        this.temps = temps;
    }

    public void setLastconnect(int lastconnect) {
        this.lastconnect = lastconnect;
    }

    public int getKarma() {
        return karma;
    }

    public void setKarma(int karma) {
        this.karma = karma;
    }

    public int getUserpopularity() {
        return userpopularity;
    }

    public void setUserpopularity(int userpopularity) {
        this.userpopularity = userpopularity;
    }

    public int getTrustLevel() {
        return trustLevel;
    }

    public void setTrustLevel(int trustLevel) {
        this.trustLevel = trustLevel;
    }

    public boolean isWoman() {
        return woman;
    }

    public void setWoman(boolean woman) {
        this.woman = woman;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isHasAccount() {
        return hasAccount;
    }

    public void setHasAccount(boolean hasAccount) {
        this.hasAccount = hasAccount;
    }
}
