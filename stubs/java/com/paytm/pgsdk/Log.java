// Stand-in for the Paytm PG SDK (not served here): its logging helper, which writes to android.util.Log.
package com.paytm.pgsdk;

public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
