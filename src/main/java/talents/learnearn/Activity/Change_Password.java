/*
 * Validates an old, new and confirmed password typed on this screen and sends a form POST so the
 * server can change the password of the user held in the session. The submit listener stores the
 * trimmed inputs in fields, and userChangePassUrl then enqueues a Volley request whose getParams
 * reads those fields when the body is built. Every response path closes the shared progress dialog
 * and shows a toast; only a reply whose "output" is "true" also closes the screen.
 */
package talents.learnearn.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

import talents.learnearn.LearnEarn;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;

public class Change_Password extends AppCompatActivity {
    TextView btn_submit;
    EditText edt_oldpassword, edt_newpassword, edt_confirmpassword;
    /**
     * Set by the submit listener just before userChangePassUrl runs, and read later by getParams,
     * so they must hold the latest input when the request is built.
     */
    String oldpassword, newpassword, confirmpassword;
    Dialog progressDialog;
    SessionManager sessionManager;
    AppCompatActivity activity;
    AppController appController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change__password);
        setTitle("Change Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Kept as the context that the session, controller and toasts inside the Volley callbacks
        // use.
        activity=this;
        sessionManager=new SessionManager(activity);
        appController=new AppController(activity);
        // Created once here and reused for every submit, so repeated attempts show and dismiss the
        // same dialog.
        progressDialog=appController.initProgressDialog(activity);
        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The action bar up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    void initUI(){
        btn_submit=findViewById(R.id.btn_submit);
        edt_oldpassword=findViewById(R.id.edt_oldpassword);
        edt_newpassword=findViewById(R.id.edt_newpassword);
        edt_confirmpassword=findViewById(R.id.edt_confirmpassword);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty in the checks below.
                oldpassword=edt_oldpassword.getText().toString().trim();
                newpassword=edt_newpassword.getText().toString().trim();
                confirmpassword=edt_confirmpassword.getText().toString().trim();
                // Checks run in order and only the first failing field gets an error, so a request
                // is sent only when every check passes.
                if (TextUtils.isEmpty(oldpassword)){
                    edt_oldpassword.setError(getResources().getString(R.string.oldpass));
                }
                else if (TextUtils.isEmpty(newpassword)) {
                    edt_newpassword.setError(getResources().getString(R.string.newpass));
                }
                else if (TextUtils.isEmpty(confirmpassword)) {
                    edt_confirmpassword.setError(getResources().getString(R.string.confirmpass));
                }
                else if (TextUtils.isEmpty(newpassword)) {
                    edt_newpassword.setError(getResources().getString(R.string.password_error));
                }
                else if (newpassword.length()<6) {
                    edt_newpassword.setError(getResources().getString(R.string.password_minleagth));
                }
                else if (!newpassword.equals(confirmpassword)) {
                    edt_confirmpassword.setError(getResources().getString(R.string.passerror));
                }
                else {
                    // Without a network the request is never built and the progress dialog is
                    // never shown.
                    if(appController.isNetworkAvailable()){
                        userChangePassUrl();
                    }else {
                        appController.showToast(getResources().getString(R.string.nointernet),Change_Password.this);
                    }
                }
            }
        });
    }

    public void userChangePassUrl() {
        // Shown before the request is queued; each branch of both listeners dismisses it again.
        progressDialog.show();
        StringRequest changePasswordRequest = new StringRequest(Request.Method.POST, "https://admin.app.example/Users/Changepassword", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    // Only the exact string "true" counts as success; any other value is reported
                    // as a wrong old password. A body that is not JSON or has no "output" key
                    // throws and lands in the catch block.
                    if (data.getString("output").equals("true")) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        Toast.makeText(activity, "Password successfully changed", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        appController.showToast("Old Password does not match.",activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    appController.showToast("Server Not Responding",activity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for network failures and timeouts, after the retry policy runs out.
                appController.showToast("Server Not Responding",activity);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<>();
                params.put("userid",sessionManager.getUserID());
                params.put("OldPassword",oldpassword);
                params.put("NewPassword",newpassword);
                return params;
            }
        };
        // Caching is off so every submit reaches the server.
        changePasswordRequest.setShouldCache(false);
        // Each attempt may wait up to 50000 ms, with Volley's default retry count and backoff
        // multiplier.
        changePasswordRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request joins the queue returned by LearnEarn.requestQueue() instead of a queue made
        // for this screen.
        RequestQueue requestQueue = LearnEarn.requestQueue();
        requestQueue.add(changePasswordRequest);
    }
}
