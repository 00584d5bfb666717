/*
 * Shows a web page in a WebView whose address comes from pageUrl(), which Contactus and
 * TermsConditions override to reuse the same layout, connection check and error handling. Load
 * failures and certificate errors each surface as a short toast.
 */
package talents.learnearn.Fragment;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import talents.learnearn.R;
import talents.learnearn.Util.AppController;

/**
 * Shows the about us page in a WebView. It loads only when a connection is available;
 * otherwise the fragment pops itself off the back stack.
 */
public class Aboutus extends Fragment {
    AppController appController;
    WebView txt_content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_aboutus, container, false);
        initUI(rootView);
        return rootView;
    }

    void initUI(View view) {
        appController = new AppController(getActivity());
        txt_content = (WebView) view.findViewById(R.id.txt_content);
        // The client is set before loadUrl so that errors during the first load already reach
        // MyWebViewClient.
        txt_content.setWebViewClient(new MyWebViewClient());
        if (appController.isNetworkAvailable()) {
            txt_content.loadUrl(pageUrl());
            txt_content.requestFocus();
        } else {
            appController.showToast(getResources().getString(R.string.nointernet), getActivity());
            // popBackStack only queues the pop, so onCreateView still returns this view and it
            // stays until the queued pop runs.
            getFragmentManager().popBackStack();
        }
    }

    /** The page this fragment shows; Contactus and TermsConditions show theirs. */
    String pageUrl() {
        return "https://admin.quizportal.example/pages/Aboutus.htm";
    }

    /**
     * Overrides only the two error callbacks; page navigation keeps WebViewClient's default
     * behaviour.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Toast.makeText(getActivity(), "SslError! " + error, Toast.LENGTH_SHORT).show();
            // Cancelling stops the load on any certificate error instead of proceeding, so the
            // page stays blank after the toast.
            handler.cancel();
        }
    }

}
