// Stand-in for Google Mobile Ads (not served here): an ad request for an ad service that never fills.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdRequest {

    /** The ad request succeeded, but no ad was returned: the only answer this stand-in gives. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** No device is registered as a test device with this stand-in. */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
