/*
 * Stores the logged-in user's profile, subscription, bonanza, login method, push token and
 * referrer as key-value pairs in one private SharedPreferences file, with typed getters and
 * setters. Every setter writes through apply(), which updates the in-memory values at once and
 * saves to disk in the background, so a getter called right after sees the new value. Getters fall
 * back to an empty string, 0 or false when a key was never written or after clear().
 */
package talents.learnearn.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user, kept in SharedPreferences. clear() logs the user out.
 */
public class SessionManager {

    /**
     * Every SessionManager opens the file by this name, so values written through one instance are
     * read by any other.
     */
    private static final String PREF_NAME = "LearnEarnSession";

    /**
     * Values saved under a key are found only by this exact string, so renaming one leaves older
     * saved values unread.
     */
    private static final String KEY_USER_ID = "UserID";
    private static final String KEY_USERNAME = "Username";
    private static final String KEY_MOBILE = "Mobile";
    private static final String KEY_GENDER = "Gender";
    private static final String KEY_IMAGE = "Image";
    private static final String KEY_SUBSCRIPTION = "Subscription";
    private static final String KEY_MINIMUM_SUB = "MinimumSub";
    private static final String KEY_SHORTURL = "ShortUrl";
    private static final String KEY_BONANZA = "IsBonanza";
    private static final String KEY_BONANZA_TITLE = "BonanzaTitle";
    private static final String KEY_LOGIN_WITH = "LoginWith";
    private static final String KEY_LOGGED_IN = "IsLoggedIn";
    private static final String KEY_FCM_TOKEN = "FcmToken";
    private static final String KEY_REFERER = "Referer";

    /**
     * Package-private handle used by all getters and setters, set once in the constructor.
     */
    SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getUserID() {
        // An empty string means no user ID has been stored, for example before login or after
        // clear().
        return pref.getString(KEY_USER_ID, "");
    }

    public void setUserID(String userID) {
        pref.edit().putString(KEY_USER_ID, userID).apply();
    }

    public String getUsername() {
        return pref.getString(KEY_USERNAME, "");
    }

    public void setUsername(String username) {
        pref.edit().putString(KEY_USERNAME, username).apply();
    }

    public String getMobile() {
        return pref.getString(KEY_MOBILE, "");
    }

    public void setMobile(String mobile) {
        pref.edit().putString(KEY_MOBILE, mobile).apply();
    }

    public String getGender() {
        return pref.getString(KEY_GENDER, "");
    }

    public void setGender(String gender) {
        pref.edit().putString(KEY_GENDER, gender).apply();
    }

    public String getImage() {
        return pref.getString(KEY_IMAGE, "");
    }

    public void setImage(String image) {
        pref.edit().putString(KEY_IMAGE, image).apply();
    }

    public String getSubscription() {
        return pref.getString(KEY_SUBSCRIPTION, "");
    }

    public void setSubscription(String subscription) {
        pref.edit().putString(KEY_SUBSCRIPTION, subscription).apply();
    }

    public int getMinimumSub() {
        return pref.getInt(KEY_MINIMUM_SUB, 0);
    }

    public void setMinimumSub(int minimumSub) {
        pref.edit().putInt(KEY_MINIMUM_SUB, minimumSub).apply();
    }

    public String getShorturl() {
        return pref.getString(KEY_SHORTURL, "");
    }

    public void setShorturl(String shorturl) {
        pref.edit().putString(KEY_SHORTURL, shorturl).apply();
    }

    public boolean isBonanza() {
        return pref.getBoolean(KEY_BONANZA, false);
    }

    public void setBonanza(boolean bonanza) {
        pref.edit().putBoolean(KEY_BONANZA, bonanza).apply();
    }

    public String getBonanzaTitle() {
        return pref.getString(KEY_BONANZA_TITLE, "");
    }

    public void setBonanzaTitle(String bonanzaTitle) {
        pref.edit().putString(KEY_BONANZA_TITLE, bonanzaTitle).apply();
    }

    /**
     * 0 mobile number and password, 1 Firebase, 2 Facebook.
     */
    public int getLoginWith() {
        // A value that was never stored reads as 0, the first login method listed above.
        return pref.getInt(KEY_LOGIN_WITH, 0);
    }

    public void setLoginWith(int loginWith) {
        pref.edit().putInt(KEY_LOGIN_WITH, loginWith).apply();
    }

    public boolean isLoggedIn() {
        // False until setLoggedIn(true) is called, and false again after clear().
        return pref.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        pref.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public String getFcmToken() {
        return pref.getString(KEY_FCM_TOKEN, "");
    }

    public void setFcmToken(String fcmToken) {
        pref.edit().putString(KEY_FCM_TOKEN, fcmToken).apply();
    }

    public void setReferer(String referer) {
        pref.edit().putString(KEY_REFERER, referer).apply();
    }

    public void clear() {
        // Removes every key in one edit, the login flag and push token included, so all getters
        // return their defaults afterwards.
        pref.edit().clear().apply();
    }
}
