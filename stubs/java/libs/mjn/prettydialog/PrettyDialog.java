// Stand-in for PrettyDialog (libs.mjn.prettydialog, not served here): a small dialog showing an
// icon, a message and buttons, each button calling its PrettyDialogCallback.
package libs.mjn.prettydialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talents.learnearn.R;

/**
 * Builds a title-less dialog from the pdlg_layout resource; setMessage, setIcon and setIconTint
 * fill it and return the dialog for chaining, and each addButton appends a full-width button, 8dp
 * below the one before, whose click calls its callback (a null callback does nothing).
 */
public class PrettyDialog extends AppCompatDialog {

    private final ImageView icon;
    private final TextView message;
    private final LinearLayout buttons;

    public PrettyDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pdlg_layout);
        icon = findViewById(R.id.pdlg_icon);
        message = findViewById(R.id.pdlg_message);
        buttons = findViewById(R.id.pdlg_buttons);
    }

    public PrettyDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public PrettyDialog setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        return this;
    }

    public PrettyDialog setIconTint(int colorRes) {
        icon.setColorFilter(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public PrettyDialog addButton(String text, int textColorRes, int backgroundColorRes, final PrettyDialogCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        button.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorRes));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        buttons.addView(button, params);
        return this;
    }
}
