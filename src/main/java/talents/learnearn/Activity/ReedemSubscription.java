/*
 * Lets the user redeem some of their units for a subscription type. The launching screen passes
 * the type and the available units as intent extras, and they appear in the on-screen message. A
 * tap on the button checks that the entered amount is a positive whole number no larger than the
 * available units and that a network is present, then Redeem posts user id, type and amount. Only
 * a plain "success" reply stores the type as the session's subscription and closes the screen; any
 * other reply or error just shows a toast.
 */
package talents.learnearn.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

import talents.learnearn.LearnEarn;
import talents.learnearn.R;
import talents.learnearn.Server.SecureSocket;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;

public class ReedemSubscription extends AppCompatActivity {
    /**
     * Log tag used for failed redeem requests.
     */
    private String TAG = ReedemSubscription.class.getSimpleName();
    Button redeembutton;
    Dialog progressDialog;
    AppController appController;
    String subtype,units;
    SessionManager sessionManager;
    EditText edt_amount;
    TextView txtmesasge;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reedem_subscription);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        appController= new AppController(this);
        progressDialog=appController.initProgressDialog(this);
        sessionManager=new SessionManager(this);
        txtmesasge=(TextView)findViewById(R.id.txtmesasge);
        edt_amount=(EditText)findViewById(R.id.edt_amount);
        // Both extras come from the launching screen. units is parsed as an integer only at click
        // time, and if it is not numeric that parse throws and the tap does nothing.
        units=getIntent().getStringExtra("units");
        subtype=getIntent().getStringExtra("subtype");

        // subtype and units fill the format string's placeholders in that order.
        txtmesasge.setText(String.format(getResources().getString(R.string.redeemsubsmessage),subtype,units));
        setTitle("Redeem Subscription");
        redeembutton=(Button)findViewById(R.id.redeembutton);
        redeembutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Blank or whitespace-only input stops here with its own message.
                if(edt_amount.getText().toString().trim().length()==0) {
                    Toast.makeText(getApplicationContext(), "Please specify units to redeem",Toast.LENGTH_SHORT).show();
                    return;
                }
                int amount=0;
                try {
                    // Input such as "-3" or "2.5" fails the digits check and leaves amount at 0. A
                    // digit string too large for an int, such as "99999999999", throws in parseInt
                    // and is reset to 0. Both cases get the invalid-units toast.
                    if(TextUtils.isDigitsOnly(edt_amount.getText().toString().trim())) {
                        amount = Integer.parseInt(edt_amount.getText().toString().trim());
                    }

                }
                catch (Exception e)
                {
                    amount=0;
                }
                if(amount==0)
                {
                    Toast.makeText(getApplicationContext(), "Please specify valid units to redeem",Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // With units "10", an entry of 12 shows "You have only 10 units to redeem",
                    // and an entry of 5 goes on to the network check.
                    if (amount > Integer.parseInt(units) || amount <= 0) {
                        Toast.makeText(getApplicationContext(), "You have only "+units+" units to redeem", Toast.LENGTH_SHORT).show();
                    } else {
                        if (appController.isNetworkAvailable())
                        {
                            Redeem();
                        }
                        else
                        {
                            appController.showToast(getResources().getString(R.string.nointernet), getApplicationContext());
                        }
                    }
                }
                catch (NumberFormatException ne)
                {

                }
            }


        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The home arrow acts as back; the break then hands the item to the superclass.
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    public void Redeem()
    {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://admin.quizdesk.example/Subscriptions/RedeemSubscription", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                        // Only an exact "success" body counts. The stored subtype becomes the
                        // session's subscription, which ProfileActivity's category grid compares
                        // against FREE.
                        if(response.equals("success"))
                        {
                            Toast.makeText(getApplicationContext(), "Subscription redeemed successfully", Toast.LENGTH_LONG).show();
                            sessionManager.setSubscription(subtype);
                            finish();
                        }
                        else
                        {
                            Log.d(TAG, "request for redeem subscription failed");
                            Toast.makeText(ReedemSubscription.this, "Invalid request", Toast.LENGTH_LONG).show();
                        }



                } catch (Exception e) {
                    Log.d(TAG, "request for redeem subscription failed");
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This message is shown for any Volley error, whatever its cause.
                Toast.makeText(getApplicationContext(), "Sorry, currently one week plan is not in our system, please try later", Toast.LENGTH_LONG).show();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> getMap = new Hashtable<>();
                // Read when Volley builds the body, so units carries the field's text as typed at
                // send time.
                getMap.put("userid", sessionManager.getUserID());
                getMap.put("mode", subtype);
                getMap.put("units", edt_amount.getText().toString());
                return getMap;
            }
        };
        stringRequest.setShouldCache(false);
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Sent on LearnEarn.pinnedRequestQueue() rather than the requestQueue() used by the
        // profile screen.
        RequestQueue requestQueue = LearnEarn.pinnedRequestQueue();
        requestQueue.add(stringRequest);
    }
}
