/*
 * Runs a purchase as three network steps. First a Retrofit call fetches a checksum for the order.
 * Then the Paytm payment screen starts with the same order fields plus that checksum. Last, a
 * Volley POST sends the payment's result to the server. The instance is the callback for both the
 * Paytm SDK and the Volley request, so the planid stored by MakePurchase is the one
 * onTransactionResponse later reports. showResult closes progressDialog and shows the final
 * message.
 */
package talents.learnearn.Purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import talents.learnearn.Server.NetworkResponseListner;
import talents.learnearn.Server.VolleyRequest;
import talents.learnearn.Util.SessionManager;
import talents.learnearn.config.Checksum;
import talents.learnearn.config.Constants;
import talents.learnearn.paytm.Api;

/**
 * Buys one plan through Paytm: gets the order's checksum from the server, starts the payment with
 * it, then reports the payment's answer to the server, which alone activates the plan. The user is
 * told the server's verdict; the session's plan is not changed here.
 */
public class BuySubscription implements PaytmPaymentTransactionCallback, NetworkResponseListner {
    // The order fields the checksum is made for
    static final String MID = "LearnEarn00001";
    static final String CHANNEL_ID = "WAP";
    static final String WEBSITE = "DEFAULT";
    static final String INDUSTRY_TYPE_ID = "Retail";
    /**
     * The order id is appended to this, giving one callback URL per order. The same string goes
     * into the checksum request and into paramMap, so both must be built from callbackUrl.
     */
    static final String CALLBACK_URL = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=";

    Context context;
    Dialog progressDialog;
    SessionManager sessionManager;
    /**
     * Kept from MakePurchase because the payment callback carries no plan. A second MakePurchase
     * on the same instance before the first payment answers replaces it.
     */
    String planid;

    public BuySubscription(Context context, Dialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
        sessionManager = new SessionManager(context);
    }

    public void MakePurchase(final Activity activity, String planid, final String amount) {
        this.planid = planid;
        final String userid = sessionManager.getUserID();
        // Unique per user and millisecond: user 42 at millisecond value 5000 gives ORDER425000.
        // The checksum reply is later matched against this exact string.
        final String orderid = "ORDER" + userid + System.currentTimeMillis();
        final String callbackUrl = CALLBACK_URL + orderid;
        // Shown before the async call; it stays up through the payment screen until showResult
        // closes it.
        progressDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        // The checksum covers these values, so paramMap below repeats each one unchanged, with the
        // returned hash added.
        api.getChecksum(MID, orderid, userid, CHANNEL_ID, amount, WEBSITE, callbackUrl, INDUSTRY_TYPE_ID)
                .enqueue(new Callback<Checksum>() {
                    @Override
                    public void onResponse(Call<Checksum> call, Response<Checksum> response) {
                        // Retrofit gives a null body for a non-2xx reply, and the check below
                        // treats that as a failure.
                        Checksum checksum = response.body();
                        // The checksum must be made ("1") and be for this order
                        if (checksum == null || !"1".equals(checksum.getPaytStatus()) || !orderid.equals(checksum.getOrderId())) {
                            showResult("Payment failed, please try again");
                            return;
                        }
                        HashMap<String, String> paramMap = new HashMap<>();
                        paramMap.put("MID", MID);
                        paramMap.put("ORDER_ID", orderid);
                        paramMap.put("CUST_ID", userid);
                        paramMap.put("CHANNEL_ID", CHANNEL_ID);
                        paramMap.put("TXN_AMOUNT", amount);
                        paramMap.put("WEBSITE", WEBSITE);
                        paramMap.put("CALLBACK_URL", callbackUrl);
                        paramMap.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);
                        paramMap.put("CHECKSUMHASH", checksum.getChecksumHash());
                        PaytmPGService service = PaytmPGService.getProductionService();
                        service.initialize(new PaytmOrder(paramMap), null);
                        // The payment's answer comes back to onTransactionResponse on this object;
                        // the progress dialog is still showing while the payment screen is open.
                        service.startPaymentTransaction(activity, true, true, BuySubscription.this);
                    }

                    @Override
                    public void onFailure(Call<Checksum> call, Throwable t) {
                        // A network or conversion failure of the checksum call; no payment is
                        // started.
                        showResult("Server Not Responding");
                    }
                });
    }

    /**
     * The payment's answer, paid or not, goes to the server, which checks it against the order
     * and the plan before activating anything.
     */
    @Override
    public void onTransactionResponse(Bundle inResponse) {
        // Hashtable takes no null values, so every SDK field is read with a "" default: a field
        // missing from the bundle is sent empty rather than causing a throw.
        Map<String, String> params = new Hashtable<>();
        params.put("planid", planid);
        params.put("ORDERID", inResponse.getString("ORDERID", ""));
        params.put("TXNAMOUNT", inResponse.getString("TXNAMOUNT", ""));
        params.put("STATUS", inResponse.getString("STATUS", ""));
        params.put("CHECKSUMHASH", inResponse.getString("CHECKSUMHASH", ""));
        // UpdatePaytm adds the session's userid to these fields. The verdict arrives in OnResponse
        // or OnError under this request code.
        VolleyRequest.UpdatePaytm(context, Constants.REQ_GET_UPDATE_PAYTM, params, this);
    }

    @Override
    public void OnResponse(int requestid, String response, Map<String, String> query) {
        // Replies under any other request code are ignored here.
        if (requestid != Constants.REQ_GET_UPDATE_PAYTM)
            return;
        try {
            JSONObject responseObj = new JSONObject(response);
            // Success needs output true and ErrorCode equal to ERR_TXN_SUCCESS. A missing output
            // reads false and a missing ErrorCode reads -1, so an incomplete reply falls through
            // to the failure message.
            if (responseObj.optBoolean("output", false) && responseObj.optInt("ErrorCode", -1) == Constants.ERR_TXN_SUCCESS) {
                showResult("Subscription activated");
                return;
            }
        } catch (JSONException e) {
            // An unparseable reply also falls through to the failure message below.
            e.printStackTrace();
        }
        showResult("Payment failed, your plan is unchanged");
    }

    @Override
    public void OnError(int requestid, VolleyError error) {
        showResult("Server Not Responding, your plan is unchanged");
    }

    /**
     * The dialog is dismissed only while it is showing; the toast uses the context stored by the
     * constructor.
     */
    void showResult(String message) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
