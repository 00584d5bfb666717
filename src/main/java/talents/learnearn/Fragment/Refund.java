/*
 * Shows a refund policy page from a fixed HTTPS address in a WebView and sets the activity title.
 * onCreateView sets the title, inflates the layout, keeps the host activity and runs initUI.
 * initUI attaches MyWebViewClient and loads the page only when AppController reports a network;
 * otherwise it shows a toast and pops the back stack. getContent is a separate uncached Volley GET
 * on the pinned request queue. It shows the progress dialog and dismisses it on success or
 * failure, and it ignores the response text.
 */
package talents.learnearn.Fragment;

import android.app.Dialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import talents.learnearn.LearnEarn;
import talents.learnearn.R;
import talents.learnearn.Server.SecureSocket;
import talents.learnearn.Util.AppController;

public class Refund extends Fragment {
    /**
     * Used by MyWebViewClient as the toast context; it is stored before initUI starts the load.
     */
    AppCompatActivity activity;
    Dialog progressDialog;
    AppController appController;
    WebView txt_content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is set here before inflating and set again to the same text in initUI.
        getActivity().setTitle("Refund Policy");

        View rootView = inflater.inflate(R.layout.fragment_aboutus, container, false);
        activity = (AppCompatActivity) getActivity();
        initUI(rootView);
        return rootView;
    }

    void initUI(View view) {
        appController = new AppController(getActivity());
        // Only getContent shows this dialog; the WebView load does not.
        progressDialog = appController.initProgressDialog(getActivity());
        txt_content = (WebView) view.findViewById(R.id.txt_content);
        // Set before loadUrl so that errors on the first page reach the client's toasts.
        txt_content.setWebViewClient(new MyWebViewClient());
        getActivity().setTitle("Refund Policy");

        if (appController.isNetworkAvailable()) {
            txt_content.loadUrl("https://admin.quizportal.example/pages/Refund.htm");
            txt_content.requestFocus();
        } else {
            // Without a network, the no-internet text is shown and the latest back-stack entry is
            // popped, so no blank page stays on screen.
            appController.showToast(getResources().getString(R.string.nointernet), getActivity());
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Shows the progress dialog and queues a GET for url. Both callbacks only dismiss the dialog,
     * and the body is not used.
     */
    public void getContent(String url) {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        // No Volley caching, so every call reaches the network and the response is not stored.
        stringRequest.setShouldCache(false);
        // 50000 ms (50 s) per attempt, plus Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The pinned queue, the same one ProFragment uses, rather than the plain LearnEarn queue.
        RequestQueue requestQueue = LearnEarn.pinnedRequestQueue();
        requestQueue.add(stringRequest);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Toast.makeText(activity, "SslError! " + error, Toast.LENGTH_SHORT).show();
            // Cancelling aborts the load, so a page whose certificate fails is not shown; the
            // toast only reports it.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default returns false, so links open inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
