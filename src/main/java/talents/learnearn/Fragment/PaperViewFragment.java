/*
 * Shows one of two papers inside a WebView through an embedded document viewer. The paper is
 * chosen by the "paper" argument. A progress bar is shown while each page loads. Once a page
 * finishes, a script is run in it to remove the viewer's toolbar.
 */
package talents.learnearn.Fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import talents.learnearn.R;
import talents.learnearn.Util.AppController;

public class PaperViewFragment extends Fragment {

    private Dialog progressDialog;
    private AppController appController;


    ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView web = view.findViewById(R.id.web);
        progressBar = view.findViewById(R.id.progressBar);
        appController =new AppController(getActivity());
        progressDialog= appController.initProgressDialog(getActivity());
        // JavaScript has to be on for both the viewer page and the javascript: URL run in
        // onPageFinished.
        web.getSettings().setJavaScriptEnabled(true);
        progressBar.setVisibility(View.VISIBLE);
        // The fragment needs an arguments bundle, which PaperFragment always sets. A bundle
        // without the key defaults to paper 1.
        int paper = getArguments().getInt("paper",1);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown again at the start of every navigation, not only the first one, because
                // the viewer may load further pages.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Removes the document viewer's toolbar
                view.loadUrl("javascript:(function() { " +
                        "document.querySelector('[role=\"toolbar\"]').remove();})()");
            }
        });
        // Only the value 1 selects the first paper; 2 or any other number loads the second.
        if(paper==1){
            web.loadUrl("https://docs.google.com/gview?embedded=true&url=http://quizportal.example/upsc/2018/paper1.pdf");
        }
        else{
            web.loadUrl("https://docs.google.com/gview?embedded=true&url=http://quizportal.example/upsc/2018/paper2.pdf");
        }
    }
}
