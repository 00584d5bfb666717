package talents.learnearn.Util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class Utilities {

    Context context;

    public Utilities(Context context) {
        this.context = context;
    }

    /**
     * An Indian mobile number: 10 digits, the first one 6 to 9.
     */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("[6-9][0-9]{9}");
    }

    /**
     * A "please wait" dialog that the user cannot cancel. It is not shown yet.
     */
    public static Dialog initProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
