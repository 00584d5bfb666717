package talents.learnearn.Server;

import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Callbacks of VolleyRequest. query holds the POST parameters the request sent.
 */
public interface NetworkResponseListner {

    void OnResponse(int requestid, String response, Map<String, String> query);

    void OnError(int requestid, VolleyError error);
}
