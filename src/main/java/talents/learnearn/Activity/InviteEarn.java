/*
 * Shows one button that opens the system share chooser with an invitation: a fixed subject, and as
 * text the invitation_message string, a space and the short URL the session stored at login. The
 * session is read at each tap, so the URL held at that moment is the one sent.
 */
package talents.learnearn.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import talents.learnearn.R;
import talents.learnearn.Util.SessionManager;

/**
 * Invite screen: sends the same invitation as the share dialog, the invitation text followed by
 * the user's short URL.
 */
public class InviteEarn extends AppCompatActivity {
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_earn);
        setTitle(R.string.home_invite_earn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        sessionManager = new SessionManager(this);
        Button btn_invite = (Button) findViewById(R.id.btn_invite);
        btn_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with text/plain offers every app that accepts plain text;
                // createChooser makes the user pick one each time rather than use a default.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Invite and Earn");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invitation_message) + " " + sessionManager.getShorturl());
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow behaves like the back button.
            case android.R.id.home:
                // Returns to whichever screen opened this one.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
