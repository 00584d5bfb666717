/*
 * Shows the help page in a WebView inside a fragment, served from the cache when a cached copy
 * exists and from the network otherwise. Without a network the fragment shows a toast and pops
 * itself off the back stack. The inner WebViewClient toasts load errors and cancels loads on SSL
 * errors. getContent sends a GET whose body is ignored and only shows and hides the progress
 * dialog.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import talents.learnearn.LearnEarn;
import talents.learnearn.R;
import talents.learnearn.Server.SecureSocket;
import talents.learnearn.Util.AppController;

public class Help extends Fragment {
    WebView txt_content;
    AppController appController;
    AppCompatActivity activity;
    Dialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_aboutus, container, false);
        initUI(rootView);

        return rootView;
    }

    void initUI(View rootView) {

        appController = new AppController(getActivity());
        progressDialog = appController.initProgressDialog(getActivity());
        txt_content = (WebView) rootView.findViewById(R.id.txt_content);
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and goes to the
        // network only when nothing is cached.
        txt_content.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        txt_content.setWebViewClient(new MyWebViewClient());
        getActivity().setTitle("How to Play");
        if (appController.isNetworkAvailable()) {
            txt_content.loadUrl("https://admin.quizhub.example/pages/Help.htm");
            txt_content.requestFocus();

        } else {
            appController.showToast(getResources().getString(R.string.nointernet), getActivity());
            // Runs during onCreateView, so the back stack is popped before this fragment's view
            // has been returned.
            getFragmentManager().popBackStack();
        }


    }

    /**
     * The response body is discarded; the request only shows the progress dialog and dismisses it
     * on success or error.
     */
    public void getContent(String url) {
        progressDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }) {
        };



        strRequest.setShouldCache(false);
        strRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = LearnEarn.pinnedRequestQueue();
        requestQueue.add(strRequest);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Toast.makeText(getActivity(), "SslError! " + error, Toast.LENGTH_SHORT).show();
            // cancel stops the load instead of continuing past the certificate error, so the page
            // stays unloaded.
            handler.cancel();
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default WebViewClient returns false here, so followed links load inside this
            // WebView rather than in another app.
            return super.shouldOverrideUrlLoading(view,url);
        }
    }
}
