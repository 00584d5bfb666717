/*
 * Signs the user in with a mobile number and password. onCreate skips the form when the session is
 * already logged in; otherwise onClick validates the input and calls VolleyRequest.Login with this
 * activity as listener, so the reply arrives in OnResponse or OnError. A successful reply fills
 * the session with the profile fields, marks it logged in and calls openHome, which forwards any
 * notiftype extra to HomeActivity and finishes this screen so back does not return to it.
 */
package talents.learnearn.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import talents.learnearn.R;
import talents.learnearn.Server.NetworkResponseListner;
import talents.learnearn.Server.VolleyRequest;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;
import talents.learnearn.Util.Utilities;
import talents.learnearn.config.Constants;

/**
 * Logs in with a mobile number and a password. A session that is already logged in goes straight
 * on to Home. A "notiftype" extra (from a notification) is handed on to Home.
 */
public class Login_Activity extends AppCompatActivity implements View.OnClickListener, NetworkResponseListner {

    SessionManager sessionManager;
    AppController appController;
    Dialog progressDialog;
    EditText et_mobile, et_password;
    Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // Runs before setContentView so a logged-in user never sees the form; the early return
        // leaves appController, the dialog and the views unset, as openHome finishes this
        // activity.
        if (sessionManager.isLoggedIn()) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        appController = new AppController(this);
        progressDialog = appController.initProgressDialog(this);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_login) {
            String mobile = et_mobile.getText().toString().trim();
            // Not trimmed, so spaces count: a password of only spaces passes the empty check.
            String password = et_password.getText().toString();
            // An empty number gets the same message as an invalid one; Utilities.isValidMobile
            // decides the rest.
            if (mobile.length() == 0 || !Utilities.isValidMobile(mobile)) {
                appController.showToast(getString(R.string.login_invalid_mobile), Login_Activity.this);
                return;
            }
            if (password.length() == 0) {
                appController.showToast(getString(R.string.login_empty_password), Login_Activity.this);
                return;
            }
            if (appController.isNetworkAvailable()) {
                progressDialog.show();
                // Request id 1 comes back in both callbacks; this screen sends only this one
                // request and does not look at it.
                VolleyRequest.Login(Login_Activity.this, 1, mobile, password, Login_Activity.this);
            } else {
                appController.showToast(getResources().getString(R.string.nointernet), Login_Activity.this);
            }
        }
    }

    @Override
    public void OnResponse(int requestid, String response, Map<String, String> query) {
        // progressDialog is null only when onCreate returned early for a logged-in session.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            JSONObject obj = new JSONObject(response);
            int errorCode = obj.optInt("ErrorCode", -1);
            if (obj.optBoolean("output", false) && errorCode == Constants.SUCCESS) {
                // UserID is required: getString throws JSONException when it is missing, which
                // lands in the catch below before anything is stored, whereas the remaining fields
                // fall back to defaults.
                sessionManager.setUserID(obj.getString("UserID"));
                sessionManager.setUsername(obj.optString("Name", ""));
                sessionManager.setMobile(obj.optString("Mobile", ""));
                sessionManager.setGender(obj.optString("Gender", ""));
                sessionManager.setImage(obj.optString("imgPath", ""));
                sessionManager.setSubscription(obj.optString("Subscription", ""));
                sessionManager.setMinimumSub(obj.optInt("MinimumSub", 0));
                sessionManager.setShorturl(obj.optString("ShortUrl", ""));
                sessionManager.setBonanza(obj.optBoolean("IsBonanza", false));
                sessionManager.setBonanzaTitle(obj.optString("BonanzaTitle", ""));
                // 0: mobile number and password (1 Firebase, 2 Facebook)
                sessionManager.setLoginWith(0);
                // Set only after every profile field is stored, so the isLoggedIn check in
                // onCreate finds a filled session.
                sessionManager.setLoggedIn(true);
                openHome();
            } else if (errorCode == Constants.ERROR_CODE_INCORRECT_PASSWORD) {
                appController.showToast(getString(R.string.login_incorrect_password), Login_Activity.this);
            } else if (errorCode == Constants.ERROR_CODE_BLOCKED_NO) {
                appController.showToast(getString(R.string.login_blocked_number), Login_Activity.this);
            } else if (errorCode == Constants.ERROR_CODE_INCORRECT_NO) {
                appController.showToast(getString(R.string.login_unknown_number), Login_Activity.this);
            } else {
                appController.showToast("Server Not Responding", Login_Activity.this);
            }
        } catch (JSONException e) {
            // A reply that is not JSON is reported as an unresponsive server.
            e.printStackTrace();
            appController.showToast("Server Not Responding", Login_Activity.this);
        }
    }

    @Override
    public void OnError(int requestid, VolleyError error) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        appController.showToast("Server Not Responding", Login_Activity.this);
    }

    void openHome() {
        Intent intent = new Intent(Login_Activity.this, HomeActivity.class);
        // The notiftype value is forwarded with 0 as its default; without the extra, Home gets
        // none.
        if (getIntent() != null && getIntent().hasExtra("notiftype")) {
            intent.putExtra("notiftype", getIntent().getIntExtra("notiftype", 0));
        }
        startActivity(intent);
        // Finishing removes the login screen from the back stack.
        finish();
    }
}
