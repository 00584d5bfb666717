/*
 * Each public method builds a Hashtable of form fields and passes it to post, which wraps it in a
 * StringRequest on LearnEarn's pinned queue. Every method except Login starts from userParams, so
 * the session's userid goes along. Volley delivers answers on the main thread by default, together
 * with the same map that was posted.
 */
package talents.learnearn.Server;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

import talents.learnearn.LearnEarn;
import talents.learnearn.Util.SessionManager;

/**
 * Server calls that report back through NetworkResponseListner. Every call is a POST on a queue
 * pinned to the server certificate; the listener gets the request code, the body and the very
 * parameters that were posted.
 */
public class VolleyRequest {

    public static void Login(Context context, int reqcode, String mobile, String password, NetworkResponseListner listner) {
        Map<String, String> params = new Hashtable<String, String>();
        put(params, "mobile", mobile);
        put(params, "password", password);
        post(context, reqcode, "https://admin.quizapp.example/Users/Login", params, listner);
    }

    public static void SendOTP(Context context, int reqcode, String mobile, NetworkResponseListner listner) {
        // Starts from userParams, so the session's userid is posted along with the number.
        Map<String, String> params = userParams(context);
        put(params, "mobile", mobile);
        post(context, reqcode, "https://admin.quizapp.example/Users/SendOTP", params, listner);
    }

    public static void UpdateNumber(Context context, int reqcode, String mobile, String otp, NetworkResponseListner listner) {
        Map<String, String> params = userParams(context);
        put(params, "mobile", mobile);
        put(params, "otp", otp);
        post(context, reqcode, "https://admin.quizapp.example/Users/UpdateNumber", params, listner);
    }

    public static void getBonanzaQuestionByCategory(Context context, int reqcode, NetworkResponseListner listner) {
        post(context, reqcode, "https://admin.quizapp.example/BonanzaQuestions/getBonanzaQuestions", userParams(context), listner);
    }

    /**
     * The daily quiz from the user's chosen subjects.
     */
    public static void getQuestionByCategory(Context context, int reqcode, NetworkResponseListner listner) {
        post(context, reqcode, "https://admin.quizapp.example/Questions/getQuestions", userParams(context), listner);
    }

    public static void UpdatePaytm(Context context, int reqcode, Map<String, String> paytmParams, NetworkResponseListner listner) {
        Map<String, String> params = userParams(context);
        // Each field goes through put, so a null value is dropped instead of thrown on. A key
        // named userid here would replace the session's value.
        for (Map.Entry<String, String> entry : paytmParams.entrySet()) {
            put(params, entry.getKey(), entry.getValue());
        }
        post(context, reqcode, "https://admin.quizapp.example/Paytm/UpdateTransaction", params, listner);
    }

    private static Map<String, String> userParams(Context context) {
        Map<String, String> params = new Hashtable<String, String>();
        // When the session has no user id, put leaves userid out and the request goes without it.
        put(params, "userid", new SessionManager(context).getUserID());
        return params;
    }

    // Hashtable takes no null keys or values, so a missing value is left out.
    private static void put(Map<String, String> params, String key, String value) {
        // Example: put(params, "otp", null) adds nothing, so the server sees no otp field instead
        // of the call failing with a NullPointerException.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    private static void post(Context context, final int reqcode, String url, final Map<String, String> params, final NetworkResponseListner listner) {
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // params comes back unchanged, the very map that getParams posted.
                        listner.OnResponse(reqcode, response, params);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listner.OnError(reqcode, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body.
                return params;
            }
        };
        // Not cached, so every call reaches the server.
        strReq.setShouldCache(false);
        // Each attempt waits up to 50000 ms, with the default retry count and backoff. A POST that
        // times out is sent again, so the server may see a call more than once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call here goes through this queue, so every one uses the socket factory from
        // SecureSocket.
        LearnEarn.pinnedRequestQueue().add(strReq);
    }
}
