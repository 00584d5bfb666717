/*
 * Handles user account requests on the users table of the backend's in-memory data: login by
 * mobile and password, number changes confirmed by a four-digit code kept per mobile in b.sms(),
 * profile and password updates, the push token and referral device records. byMobile is the shared
 * lookup, matching trimmed mobile numbers; sendOtp, updateNumber and updateProfile use it to
 * refuse a number another user holds with code 6. updateNumber accepts only the code sendOtp last
 * stored for that mobile and removes it on success, so sendOtp must run first and a code stops
 * working once it has been used.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.Map;

import static stubs.backend.Records.bool;
import static stubs.backend.Records.integer;
import static stubs.backend.Records.outcome;
import static stubs.backend.Records.settings;
import static stubs.backend.Records.single;
import static stubs.backend.Records.str;
import static stubs.backend.Records.table;

/**
 * Users: login, the mobile number check by OTP, the profile, the password, the push token and
 * referrals, all on the data file's users. Backend runs each handler under synchronized(backend).
 */
final class UserRoutes {

    static final int INCORRECT_NO = 17;
    static final int BLOCKED_NO = 14;
    static final int INCORRECT_PASSWORD = 15;
    static final int NUMBER_IN_USE = 6;
    static final int INVALID_USER = 12;

    private static final SecureRandom RANDOM = new SecureRandom();

    private UserRoutes() {
    }

    static void register(Backend b) {
        b.route("users/login", UserRoutes::login);
        b.route("users/sendotp", UserRoutes::sendOtp);
        b.route("users/updatenumber", UserRoutes::updateNumber);
        b.route("users/getuserbyid", UserRoutes::getUserById);
        b.route("users/updateprofile", UserRoutes::updateProfile);
        b.route("users/changepassword", UserRoutes::changePassword);
        b.route("users/updatefcmtoken", UserRoutes::updateFcmToken);
        b.route("users/updatereferal", UserRoutes::updateReferal);
    }

    /**
     * {mobile,password} → the user's session fields with output true, ErrorCode 0; or output false
     * with 17 unknown number, 14 blocked, 15 wrong password.
     */
    static Object login(Map<String, String> p, Backend b) {
        JsonObject user = byMobile(b, p.get("mobile"));
        if (user == null)
            return outcome(false, INCORRECT_NO);
        if (bool(user, "Blocked"))
            return outcome(false, BLOCKED_NO);
        if (!str(user, "Password", "").equals(p.get("password")))
            return outcome(false, INCORRECT_PASSWORD);
        JsonObject o = outcome(true, 0);
        o.addProperty("UserID", str(user, "UserID", ""));
        o.addProperty("Name", str(user, "Name", ""));
        o.addProperty("Mobile", str(user, "Mobile", ""));
        o.addProperty("Gender", str(user, "Gender", ""));
        o.addProperty("imgPath", str(user, "imgPath", ""));
        o.addProperty("Subscription", str(user, "Subscription", "Free"));
        o.addProperty("MinimumSub", integer(user, "MinimumSub", 0));
        o.addProperty("ShortUrl", str(user, "ShortUrl", ""));
        o.addProperty("IsBonanza", bool(user, "IsBonanza"));
        o.addProperty("BonanzaTitle", str(user, "BonanzaTitle", str(settings(b), "bonanzaTitle", "")));
        return o;
    }

    /**
     * {userid,mobile} → "6" when another user has the number; else a random 4-digit code goes to
     * the SMS gateway stand-in (b.sms(): mobile → last code) and the answer is "success".
     */
    static Object sendOtp(Map<String, String> p, Backend b) {
        JsonObject user = b.user(p.get("userid"));
        String mobile = p.get("mobile") == null ? "" : p.get("mobile").trim();
        if (user == null || mobile.isEmpty())
            return "failed";
        JsonObject holder = byMobile(b, mobile);
        if (holder != null && holder != user)
            return String.valueOf(NUMBER_IN_USE);
        String code = String.format("%04d", RANDOM.nextInt(10000));
        b.sms().put(mobile, code);
        return "success";
    }

    /** {userid,mobile,otp} → the number is the user's when otp is the code last sent to it. */
    static Object updateNumber(Map<String, String> p, Backend b) {
        JsonObject user = b.user(p.get("userid"));
        String mobile = p.get("mobile") == null ? "" : p.get("mobile").trim();
        String sent = b.sms().get(mobile);
        String otp = p.get("otp") == null ? "" : p.get("otp").trim();
        if (user == null || sent == null || !sent.equals(otp))
            return outcome(false, 1);
        JsonObject holder = byMobile(b, mobile);
        if (holder != null && holder != user)
            return outcome(false, NUMBER_IN_USE);
        user.addProperty("Mobile", mobile);
        b.sms().remove(mobile);
        return outcome(true, 0);
    }

    /** {UserID} → [ {Name,Mobile,Gender,imgPath,DOB} ] (empty array for an unknown user). */
    static Object getUserById(Map<String, String> p, Backend b) {
        JsonArray out = new JsonArray();
        JsonObject user = b.user(p.get("UserID"));
        if (user != null) {
            JsonObject o = new JsonObject();
            o.addProperty("Name", str(user, "Name", ""));
            o.addProperty("Mobile", str(user, "Mobile", ""));
            o.addProperty("Gender", str(user, "Gender", ""));
            o.addProperty("imgPath", str(user, "imgPath", ""));
            o.addProperty("DOB", str(user, "DOB", ""));
            out.add(o);
        }
        return out;
    }

    /** {userid,Name,Mobile,Gender,DOB} → stores the fields sent; ErrorCode 6 if the number is another user's. */
    static Object updateProfile(Map<String, String> p, Backend b) {
        JsonObject user = b.user(p.get("userid"));
        if (user == null)
            return outcome(false, INVALID_USER);
        String mobile = p.get("Mobile");
        if (mobile != null && !mobile.trim().isEmpty()) {
            JsonObject holder = byMobile(b, mobile);
            if (holder != null && holder != user)
                return outcome(false, NUMBER_IN_USE);
        }
        for (String field : new String[]{"Name", "Gender", "DOB"}) {
            if (p.get(field) != null)
                user.addProperty(field, p.get(field).trim());
        }
        if (mobile != null)
            user.addProperty("Mobile", mobile.trim());
        return outcome(true, 0);
    }

    /** {userid,OldPassword,NewPassword} → {"output":"true"} when the old one matches, else "false". */
    static Object changePassword(Map<String, String> p, Backend b) {
        JsonObject user = b.user(p.get("userid"));
        String newPassword = p.get("NewPassword");
        if (user == null || newPassword == null || newPassword.isEmpty()
                || !str(user, "Password", "").equals(p.get("OldPassword")))
            return single("output", "false");
        user.addProperty("Password", newPassword);
        return single("output", "true");
    }

    /** {userId,FCMToken} → keeps the token on the user. */
    static Object updateFcmToken(Map<String, String> p, Backend b) {
        JsonObject user = b.user(p.get("userId"));
        String token = p.get("FCMToken");
        JsonObject o;
        if (user == null) {
            o = single("output", "false");
            o.addProperty("Error", "Unknown user");
        } else if (token == null || token.trim().isEmpty()) {
            o = single("output", "false");
            o.addProperty("Error", "Empty token");
        } else {
            user.addProperty("FCMToken", token.trim());
            o = single("output", "true");
        }
        return o;
    }

    /**
     * {userid (the referrer), deviceid} → records the device on the referring user's Referrals;
     * "failed" for an unknown referrer or a device another user already referred.
     */
    static Object updateReferal(Map<String, String> p, Backend b) {
        JsonObject referrer = b.user(p.get("userid"));
        String device = p.get("deviceid") == null ? "" : p.get("deviceid").trim();
        if (referrer == null || device.isEmpty())
            return "failed";
        for (JsonElement u : table(b, "users")) {
            JsonObject other = u.getAsJsonObject();
            if (other != referrer && other.has("Referrals") && other.get("Referrals").isJsonArray()
                    && other.getAsJsonArray("Referrals").contains(new JsonPrimitive(device)))
                return "failed";
        }
        if (!referrer.has("Referrals") || !referrer.get("Referrals").isJsonArray())
            referrer.add("Referrals", new JsonArray());
        JsonArray referrals = referrer.getAsJsonArray("Referrals");
        for (JsonElement e : referrals) {
            if (e.isJsonPrimitive() && device.equals(e.getAsString()))
                return "success";
        }
        referrals.add(device);
        return "success";
    }

    static JsonObject byMobile(Backend b, String mobile) {
        if (mobile == null || mobile.trim().isEmpty())
            return null;
        for (JsonElement e : table(b, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (mobile.trim().equals(str(u, "Mobile", "").trim()))
                return u;
        }
        return null;
    }
}
