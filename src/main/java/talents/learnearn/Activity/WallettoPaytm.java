/*
 * Moves money from the user's in-app wallet to the Paytm account linked to the mobile number in
 * the session. onCreate reads the wallet balance from the "amount" string extra and shows it. If
 * the stored mobile number fails validation, it sends the user to EditProfileActivity. The button
 * checks the typed amount in order: it must be non-empty, numeric, at least 50, within the
 * balance, with a positive balance and a network connection. Only then does TransferWallet post
 * the user id and the typed text. Server replies go through handleError, and showDialog closes the
 * activity on OK.
 */
package talents.learnearn.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Hashtable;
import java.util.Map;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import org.json.JSONObject;

import talents.learnearn.LearnEarn;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;
import talents.learnearn.Util.Utilities;
import talents.learnearn.config.Constants;

public class WallettoPaytm extends AppCompatActivity {
    private String TAG = WallettoPaytm.class.getSimpleName();
    SessionManager sessionManager;
    Dialog progressDialog;
    AppController appController;
    AppCompatActivity activity;
    Button transfer_wallet_button;
    EditText edt_amount;
    String amount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walletto_paytm);

        appController= new AppController(this);
        sessionManager= new SessionManager(this);
        // The balance stays a string and is parsed again on each button press.
        amount = getIntent().getStringExtra("amount");
        setTitle("Wallet to Paytm");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView txt_amount = (TextView)findViewById(R.id.txt_amount);
        edt_amount = (EditText)findViewById(R.id.edt_amount);
        txt_amount.setText("You are transfering " + amount +" to you Paytm account linked with " + sessionManager.getMobile());

        // finish() does not return from onCreate, so the setup below still runs before the
        // activity closes.
        if (!  Utilities.isValidMobile(sessionManager.getMobile())){
            Toast.makeText(getApplicationContext(),"You have not specified any Mobile no, please update your profile",Toast.LENGTH_SHORT).show();
            startActivity(  new Intent(this,EditProfileActivity.class));
            finish();

        }
        progressDialog = appController.initProgressDialog(this);
        transfer_wallet_button = (Button)findViewById(R.id.transfer_wallet_button);
        transfer_wallet_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input is caught here before parsing, with the same message the catch below
                // gives.
                if (edt_amount.getText().toString().isEmpty()){
                    Toast.makeText(getApplicationContext(),"You have to specify a valid amount to transfer",Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Text that is not a number makes parseFloat throw, which the catch below
                    // turns into the "valid amount" toast.
                    float requestedAmount = Float.parseFloat(edt_amount.getText().toString());
                    // Only a floor of 50 is enforced here: 49.5 is rejected and 50 passes.
                    if (requestedAmount<50) {
                        Toast.makeText(getApplicationContext(), "You can transfer only multiple of Rs. 50  to your paytm wallet.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Example: with a balance of 120, typing 100 proceeds and typing 150 shows the
                    // low-balance toast. A missing balance extra also throws and ends in the
                    // catch.
                    if( Float.parseFloat(amount)>= Float.parseFloat(edt_amount.getText().toString()) &&
                            Float.parseFloat(amount)>0) {
                        if (appController.isNetworkAvailable())
                            TransferWallet();
                        else
                            appController.showToast(getResources().getString(R.string.nointernet), getApplicationContext());
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"You don't have enough balance in your wallet",Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception ex)
                {
                    Toast.makeText(getApplicationContext(),"You have to specify a valid amount to transfer",Toast.LENGTH_SHORT).show();

                }
            }
        });



    }

    public void TransferWallet() {
        // The progress dialog is dismissed in both the success and the error listener.
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://admin.app-backend.example/Users/TransferWallet", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The outer try catches failures in dismissing or in the inner handler, and only
                // logs them. The inner try turns a reply that is not JSON into handleError(-1).
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    try {
                        JSONObject jresponse = new JSONObject(response);
                        // A missing ErrorCode becomes -1 and so shows the generic message.
                        int errorCode = jresponse.optInt("ErrorCode",-1);
                        if (jresponse.optBoolean("output",false)
                                && errorCode== Constants.SUCCESS){
                            // The token %500% in the string resource is replaced with the field's
                            // text as it reads when the reply arrives.
                            showDialog(getString(R.string.cash_req).replace("%500%",edt_amount.getText().toString()));
                        }
                        else
                            handleError(errorCode);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        handleError(-1);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // A transport or HTTP failure shows only a toast and keeps the activity open for
                // another try.
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("userid", sessionManager.getUserID());
                // The amount is sent as the raw typed text, e.g. "75.5", with no formatting
                // applied.
                params.put("amount", edt_amount.getText().toString());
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
     * Same code mapping as the points transfer, worded for wallet cash: 2 means low balance, 4 the
     * Rs. 50 rule, and any other code, including -1, the generic message.
     */
    public void handleError(int errorCode){
        switch (errorCode){
            case 2: showDialog("You don't have enough balance in your wallet"); break;
            case Constants.DUPLICATE_REQUEST: showDialog("Request Already submitted"); break;
            case 4: showDialog("You can transfer only multiple of Rs. 50  to your paytm wallet."); break;
            default: showDialog("Something went wrong"); break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each outcome uses this dialog; pressing OK both dismisses it and finishes the activity,
     * returning the user to the previous screen.
     */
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
