/*
 * Redeems the user's points into their wallet in whole blocks of 500, taking the point count from
 * the "points" string extra. onCreate parses that count, shows the redeemable total and an
 * eligibility message, and wires the button. The button sends a request only when at least one
 * block exists and the network is up, and transferToWallet then posts the user id and block count.
 * The server's reply is turned into a message by the response listener or handleError. showDialog
 * shows every result, and its OK button closes the activity.
 */
package talents.learnearn.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import org.json.JSONObject;

import talents.learnearn.LearnEarn;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;
import talents.learnearn.config.Constants;

public class TransferToWallet extends AppCompatActivity {
    private String TAG = TransferToWallet.class.getSimpleName();
    SessionManager sessionManager;
    Dialog progressDialog;
    AppController appController;
    AppCompatActivity activity;
    Button transfer_wallet_button;
    TextView txt_amount,messagetext;
    int pts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_to_wallet);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        appController = new AppController(this);
        progressDialog = appController.initProgressDialog(this);
        sessionManager = new SessionManager(this);
        messagetext = (TextView)findViewById(R.id.messagetext);
        setTitle("Transfer to Wallet");
        // The extra must be a decimal integer string, because Integer.parseInt throws on null or
        // non-numeric text.
        String  pt = getIntent().getStringExtra("points");
        pts = Integer.parseInt(pt);
        // Below 500 points nothing can be redeemed, so the "no transfer" text is chosen.
        String messagelable = (pts<500?
                getResources().getString(R.string.notransfertowallet):getResources().getString(R.string.transfertowallet));
        txt_amount = (TextView)findViewById(R.id.txt_amount);
        transfer_wallet_button = (Button)findViewById(R.id.transfer_wallet_button);
        // points are redeemed in whole blocks of 500
        if (pts!=0)
            txt_amount.setText("Points to be Redeemed " +(String.valueOf((pts/500)*500)));
        else
            txt_amount.setText("Points to be Redeemed  0");
        transfer_wallet_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Integer division means this holds only for 500 points or more; 499 gives 0 and
                // shows the dialog instead.
                if ((pts/500)>0) {

                    if (appController.isNetworkAvailable())
                        transferToWallet();

                    else
                        appController.showToast(getResources().getString(R.string.nointernet), getApplicationContext());
                }
                else
                {
                    showDialog("You don't have enough points to transfer");
                }
            }
        });
        // The raw extra text, not the parsed int, fills the format placeholder of the chosen
        // message.
        String message = String.format(messagelable,pt);
        messagetext.setText(message);

        getSupportActionBar().setTitle("Transfer to Wallet");

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    public void transferToWallet() {
        // The progress dialog is dismissed in both the success and the error listener.
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://admin.app-backend.example/Users/TrasferToWallet", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // If the response is not JSON, the error is logged and shown as the generic
                // message.
                try {
                    JSONObject jresponse = new JSONObject(response);
                    // A missing ErrorCode becomes -1, which handleError reports as the generic
                    // message.
                    int errorCode = jresponse.optInt("ErrorCode",-1);
                    // Success needs both output true and the SUCCESS code; anything else goes to
                    // handleError.
                    if (jresponse.optBoolean("output",false)
                        && errorCode == Constants.SUCCESS){
                        // Replaces the literal token %500% in the string resource with the
                        // redeemed points, e.g. 1000 for 1234 points.
                        showDialog(getString(R.string.redeem_req).replace("%500%",String.valueOf((pts/500)*500)));
                    }
                    else {
                        handleError(errorCode);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    handleError(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport or HTTP failure only shows a toast and leaves the activity open, so
                // the user can press the button again.
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("userid", sessionManager.getUserID());
                // The count of 500-point blocks is sent, not the raw points: 1234 sends "2".
                params.put("points", String.valueOf((pts/500)));
                return params;
            }
        };

        // Caching is off so each POST reaches the server; the timeout is 50 s with Volley's
        // default retry count and backoff.
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        LearnEarn.pinnedRequestQueue().add(strReq);
    }
    /**
     * Maps server error codes to messages; parse failures arrive here as -1 and fall to the
     * default case.
     */
    public void handleError(int errorCode){
        switch (errorCode){
            case 2: showDialog("Insufficient redeem units"); break;
            case Constants.DUPLICATE_REQUEST: showDialog("Request Already submitted"); break;
            case 4: showDialog("You can transfer only multiple of 500 points to your wallet"); break;
            default: showDialog("Something went wrong"); break;
        }

    }

    public void showDialog(String message){
        PrettyDialog pDialog = new PrettyDialog(this);
        pDialog.setMessage(message)
                .setIcon(R.drawable.pdlg_icon_info)
                .setIconTint(R.color.pdlg_color_green)
                .addButton("OK",
                        R.color.pdlg_color_white,
                        R.color.pdlg_color_green,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                pDialog.dismiss();
                                finish();
                            }
                        })
                .show();
    }

}
