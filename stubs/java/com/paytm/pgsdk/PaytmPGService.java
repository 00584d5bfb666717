// Stand-in for the Paytm PG SDK (not served here): a payment gateway that always answers unpaid
// (STATUS TXN_FAILURE). Only tests, which sit in this package, may set `paid`.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class PaytmPGService {

    /** Tests only (same package): answer TXN_SUCCESS instead of TXN_FAILURE. */
    static boolean paid;

    private static PaytmPGService productionService;
    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static synchronized PaytmPGService getProductionService() {
        if (productionService == null) {
            productionService = new PaytmPGService();
        }
        return productionService;
    }

    public synchronized void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
        this.order = order;
    }

    /**
     * Answers the initialized order on the main thread. The answer echoes the order's id, amount
     * and checksum; STATUS is TXN_FAILURE unless a test set `paid`.
     */
    public synchronized void startPaymentTransaction(Context context, boolean hideHeader,
            boolean sendAllChecksumResponseParamsToPG, final PaytmPaymentTransactionCallback callback) {
        Map<String, String> request = order.getRequestParamMap();
        final Bundle response = new Bundle();
        response.putString("ORDERID", request.get("ORDER_ID"));
        response.putString("TXNAMOUNT", request.get("TXN_AMOUNT"));
        response.putString("CHECKSUMHASH", request.get("CHECKSUMHASH"));
        if (paid) {
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("RESPMSG", "Txn Success");
        } else {
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPMSG", "Payment failed: no payment can be made here");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
