/*
 * Displays a privacy policy page in a WebView and reports load and SSL errors as toasts. initUI
 * sets up the progress dialog and the WebViewClient before loading the page. The client's toasts
 * use the activity field, which onCreate assigns before calling initUI. getContent sends a
 * separate Volley GET to the given URL and does not use the body; it only shows the progress
 * dialog and dismisses it when either listener runs.
 */
package talents.learnearn.Activity;

import android.app.Dialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import talents.learnearn.LearnEarn;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;

public class Privacy_PolicyActivity extends AppCompatActivity {
    WebView txt_content;
    AppController appController;
    Dialog progressDialog;
    AppCompatActivity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy__policy);
        activity = this;
        initUI();
    }

    void initUI(){
        appController = new AppController(Privacy_PolicyActivity.this);
        progressDialog = appController.initProgressDialog(Privacy_PolicyActivity.this);
        txt_content = (WebView)findViewById(R.id.txt_content);
        // Setting a WebViewClient keeps link navigations inside this WebView instead of handing
        // them to another app.
        txt_content.setWebViewClient(new MyWebViewClient());
        txt_content.loadUrl("https://admin.quizforum.example/pages/Privacy.htm");
        txt_content.requestFocus();
    }

    public void getContent(String url) {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    }
                }) {

        };

        // With a 50000 ms first-try timeout, the default retry count of 1 and a backoff multiplier
        // of 1, a timed-out request is retried once at 100000 ms.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        // Adding request to request queue
        RequestQueue requestQueue = LearnEarn.requestQueue();
        requestQueue.add(request);
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Toast.makeText(activity, "SslError! " + error, Toast.LENGTH_SHORT).show();
            // Cancelling refuses the certificate, so after an SSL error the page stops loading
            // instead of going on.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The base implementation returns false, which lets the WebView load the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
