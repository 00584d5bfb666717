/*
 * Handles a new Firebase instance ID token. It stores the token under "regId" in the
 * Config.SHARED_PREF preferences and in SessionManager. For a logged-in user it also posts the
 * user id and token to the UpdateFCMToken endpoint. Order matters in onTokenRefresh:
 * sessionManager must exist first, and setFcmToken must run before the upload, because the request
 * reads the token back from SessionManager instead of using the argument.
 */
package talents.learnearn.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import talents.learnearn.LearnEarn;
import talents.learnearn.Util.SessionManager;
import talents.learnearn.config.Config;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();
    /**
     * Set in onTokenRefresh and read later by the request's getParams, so UpdateFcmTOKen depends
     * on onTokenRefresh having run first in this instance.
     */
    private SessionManager sessionManager;


    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        sessionManager = new SessionManager(getApplicationContext());
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        storeRegIdInPref(refreshedToken);

        sessionManager.setFcmToken(refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // sending fcm token to server
        Log.e(TAG, "sendRegistrationToServer");
        // The token argument is not sent. Both values come from SessionManager, and when no user
        // is logged in nothing is posted here.
        if (sessionManager.isLoggedIn()) {
            UpdateFcmTOKen();
        }

    }

    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }


    public void UpdateFcmTOKen() {

        Log.e("Login URL :::", "https://admin.quizapp.example/Users/UpdateFCMToken");

        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://admin.quizapp.example/Users/UpdateFCMToken",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Signup", "RESPONSE :: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must be JSON with an "output" key; otherwise a
                            // JSONException is caught and printed. When output is "false", reading
                            // "Error" also throws if that key is missing. In every case the reply
                            // only gets parsed and no state changes.
                            String output = jsonObject.getString("output");

                            if (output.equals("false")) {
                                jsonObject.getString("Error");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.d("token", "sending FCM token");
                Map<String, String> params = new Hashtable<String, String>();
                // Hashtable rejects null values, so a missing user id or token throws when Volley
                // builds the body.
                params.put("userId", sessionManager.getUserID());
                params.put("FCMToken", sessionManager.getFcmToken());
                return params;
            }

        };
        // Each attempt waits up to 50000 ms, with Volley's default retry count and backoff.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = LearnEarn.requestQueue();
        requestQueue.add(strRequest);
    }

}
