/*
 * Lets the user change name, mobile, gender and date of birth. initUI fills the form from
 * SessionManager and routes the date field and update button to onClick, which validates the input
 * into the name, mobile, gender and dob fields and, when a connection exists, calls updateProfile
 * to post them through Volley. The request's getParams reads those fields when the queue sends it,
 * so they must be set before updateProfile runs. Only after the server accepts are name, mobile
 * and gender written back to the session and the screen finished.
 */
package talents.learnearn.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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

import talents.learnearn.Fragment.DatePickerFragment;
import talents.learnearn.LearnEarn;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;
import talents.learnearn.Util.Utilities;
import talents.learnearn.config.Constants;

/**
 * Edits the user's name, mobile, gender and date of birth. The fields start from the session; a
 * saved change is posted to Users/UpdateProfile, written back to the session and the screen
 * closes.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept as a field so the anonymous Volley listeners can use this activity as the context for
     * their toasts.
     */
    AppCompatActivity activity;
    SessionManager sessionManager;
    AppController appController;
    /**
     * Created once in onCreate; updateProfile shows it and either Volley listener dismisses it.
     */
    Dialog progressDialog;
    EditText edt_name, edt_mobile, edt_dob;
    RadioButton rb_male, rb_female;
    /**
     * Hold the values from the last update tap; getParams sends them and the success branch stores
     * them, so both use the same validated input.
     */
    String name, mobile, gender, dob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setTitle(R.string.home_edit_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity = this;
        // Must exist before initUI, which fills the form from the session.
        sessionManager = new SessionManager(activity);
        appController = new AppController(activity);
        // Needs appController, so it is created after it.
        progressDialog = appController.initProgressDialog(activity);
        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void initUI() {
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_mobile = (EditText) findViewById(R.id.edt_mobile);
        edt_dob = (EditText) findViewById(R.id.edt_dob);
        rb_male = (RadioButton) findViewById(R.id.rb_male);
        rb_female = (RadioButton) findViewById(R.id.rb_female);
        Button btn_update = (Button) findViewById(R.id.btn_update);

        edt_name.setText(sessionManager.getUsername());
        edt_mobile.setText(sessionManager.getMobile());
        // gender starts as the session value; when it matches neither label, no button is checked
        // and an update sends this value unchanged.
        gender = sessionManager.getGender();
        if (getString(R.string.home_male).equalsIgnoreCase(gender)) {
            rb_male.setChecked(true);
        } else if (getString(R.string.home_female).equalsIgnoreCase(gender)) {
            rb_female.setChecked(true);
        }

        // Both clicks go to onClick, which tells them apart by view id.
        edt_dob.setOnClickListener(this);
        btn_update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edt_dob:
                // DatePickerFragment writes the picked date into edt_dob.
                new DatePickerFragment().show(getSupportFragmentManager(), "datePicker");
                break;
            case R.id.btn_update:
                name = edt_name.getText().toString().trim();
                mobile = edt_mobile.getText().toString().trim();
                dob = edt_dob.getText().toString().trim();
                // With neither button checked, gender keeps the value read from the session in
                // initUI.
                if (rb_male.isChecked()) {
                    gender = getString(R.string.home_male);
                } else if (rb_female.isChecked()) {
                    gender = getString(R.string.home_female);
                }
                // Checks run in order and only the first failure is shown: an empty name with a
                // bad mobile marks only the name field.
                if (TextUtils.isEmpty(name)) {
                    edt_name.setError(getString(R.string.home_name_error));
                } else if (!Utilities.isValidMobile(mobile)) {
                    edt_mobile.setError(getString(R.string.home_mobile_error));
                } else if (appController.isNetworkAvailable()) {
                    updateProfile();
                } else {
                    appController.showToast(getResources().getString(R.string.nointernet), activity);
                }
                break;
        }
    }

    public void updateProfile() {
        // Shown before the request is queued.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://admin.quizdesk.example/Users/UpdateProfile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Guarded because the dialog may already have been dismissed.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // Success needs output true and ErrorCode equal to Constants.SUCCESS; a reply
                    // missing either key falls back to false and -1 and ends in one of the failure
                    // messages.
                    if (jsonObject.optBoolean("output", false) && jsonObject.optInt("ErrorCode", -1) == Constants.SUCCESS) {
                        // The session changes only on an accepted update, so a rejected one leaves
                        // the stored profile as it was.
                        sessionManager.setUsername(name);
                        sessionManager.setMobile(mobile);
                        sessionManager.setGender(gender);
                        Toast.makeText(activity, "Profile updated successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (jsonObject.optInt("ErrorCode", -1) == 6) {
                        appController.showToast("This number is already registered, please use another number.", activity);
                    } else {
                        appController.showToast("Profile could not be updated.", activity);
                    }
                } catch (Exception e) {
                    // A reply that is not JSON is only logged; the dialog was already dismissed
                    // above, so the screen stays usable.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network errors and on timeouts after the retries.
                appController.showToast("Server Not Responding", activity);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null values, which is why gender is replaced by an empty
                // string when null; name and mobile come from trimmed text and are never null.
                Map<String, String> params = new Hashtable<>();
                params.put("userid", sessionManager.getUserID());
                params.put("Name", name);
                params.put("Mobile", mobile);
                params.put("Gender", gender == null ? "" : gender);
                // An empty field means no date was picked: the backend keeps the one it holds.
                if (!TextUtils.isEmpty(dob))
                    params.put("DOB", dob);
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        // Waits 50000 ms for the first attempt, with Volley's default retry count and backoff
        // multiplier, before giving up and calling onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The app-wide queue from LearnEarn carries the request.
        RequestQueue requestQueue = LearnEarn.requestQueue();
        requestQueue.add(stringRequest);
    }
}
