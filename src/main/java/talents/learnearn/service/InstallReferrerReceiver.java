/*
 * Takes the "referrer" extra from an incoming broadcast and saves it through SessionManager. It
 * then posts the referrer with the device id to the server's updateReferal endpoint through the
 * shared Volley queue. The referrer is kept in the userid field between onReceive and the later
 * getParams callback, which reads it when Volley builds the request body.
 */
package talents.learnearn.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

import talents.learnearn.LearnEarn;
import talents.learnearn.SplashActivity;
import talents.learnearn.Util.SessionManager;

public class InstallReferrerReceiver extends BroadcastReceiver {
    private String TAG = InstallReferrerReceiver.class.getSimpleName();
    Context context;
    String userid;

    public InstallReferrerReceiver() {

    }

    @Override public void onReceive(Context context, Intent intent) {
        Log.e("broadcast", "recieved");
        try {
            this.context = context;
            // A missing extra gives null. setReferer has already stored it by the time Log.d
            // throws on a null message, so the catch logs "error" and updateReferal is skipped.
            userid = intent.getStringExtra("referrer");
            new SessionManager(context.getApplicationContext()).setReferer(userid);
            Log.d("REFERRER 1", userid);
            updateReferal();
        } catch (Exception e) {
            Log.e(TAG, "error");
        }
    }

    /*
     * Sends the install referrer together with the device id to the server
     * */
    public void updateReferal() {

        Log.e("Profile URL :::", "https://admin.quizapp.example//Users/updateReferal");

        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://admin.quizapp.example//Users/updateReferal",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any reply other than the exact text "success" is only logged; nothing is
                        // retried or stored.
                        if (!response.equals("success")) {
                            Log.d("RESPNSEFROMREF", response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            // Volley calls this when it encodes the body, so userid and SplashActivity.deviceId
            // are read then, not when the request is queued. Hashtable rejects null values, so a
            // null id throws here.
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new Hashtable<String, String>();
                params.put("userid", userid);
                params.put("deviceid", SplashActivity.deviceId);
                return params;
            }

        };
        // Caching is turned off so every report is sent to the server rather than answered from a
        // stored response.
        strRequest.setShouldCache(false);
        // Each attempt waits up to 50000 ms, with Volley's default retry count and backoff
        // multiplier.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = LearnEarn.requestQueue();
        requestQueue.add(strRequest);
    }
}
