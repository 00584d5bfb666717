/*
 * A small helper tied to one Context, used for connectivity checks and toasts; the progress dialog
 * comes from Utilities.
 */
package talents.learnearn.Util;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class AppController {

    Context context;

    public AppController(Context context) {
        this.context = context;
    }

    public Dialog initProgressDialog(Context context) {
        return Utilities.initProgressDialog(context);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which reads as false instead of throwing; a
        // network that exists but is not connected also reads as false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Uses the context passed in here, not the one stored by the constructor.
     */
    public void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
