/*
 * Shows the signed-in user's name, mobile and subscription from SessionManager and opens
 * EditProfileActivity or Change_Password from two buttons. Views are looked up in onCreateView and
 * filled in onResume, so a value changed in those screens appears when the user comes back.
 */
package talents.learnearn.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import talents.learnearn.Activity.Change_Password;
import talents.learnearn.Activity.EditProfileActivity;
import talents.learnearn.R;
import talents.learnearn.Util.SessionManager;

/**
 * Shows the session's name, mobile and subscription, and leads to the profile edit and password
 * change screens.
 */
public class MyAccountFragment extends Fragment implements View.OnClickListener {
    SessionManager sessionManager;
    TextView txt_name, txt_mobile, txt_subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_account, container, false);
        // The session needs the host activity as context, which is attached by the time
        // onCreateView runs.
        sessionManager = new SessionManager(getActivity());
        txt_name = (TextView) rootView.findViewById(R.id.txt_name);
        txt_mobile = (TextView) rootView.findViewById(R.id.txt_mobile);
        txt_subscription = (TextView) rootView.findViewById(R.id.txt_subscription);
        Button btn_edit_profile = (Button) rootView.findViewById(R.id.btn_edit_profile);
        Button btn_change_password = (Button) rootView.findViewById(R.id.btn_change_password);
        // One onClick handles both buttons by view id.
        btn_edit_profile.setOnClickListener(this);
        btn_change_password.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a profile just edited shows when the user comes back.
        txt_name.setText(sessionManager.getUsername());
        txt_mobile.setText(sessionManager.getMobile());
        txt_subscription.setText(sessionManager.getSubscription());
    }

    @Override
    public void onClick(View v) {
        // Any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_edit_profile:
                startActivity(new Intent(getActivity(), EditProfileActivity.class));
                break;
            case R.id.btn_change_password:
                startActivity(new Intent(getActivity(), Change_Password.class));
                break;
        }
    }
}
