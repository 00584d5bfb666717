// Stand-in for the Paytm PG SDK (not served here): the payment's outcome callback. Only the
// callback this stand-in ever makes is declared.
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {

    /** The gateway's answer: STATUS, RESPMSG, ORDERID, TXNAMOUNT, CHECKSUMHASH. */
    void onTransactionResponse(Bundle inResponse);
}
