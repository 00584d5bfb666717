/*
 * Shows a list of redeemable coupons and lets the user redeem one when the combined value of their
 * wallets covers its amount. On creation, initUI binds the shared resultList to the inner adapter
 * and then fires two independent POST requests. getWallet fills the balance strings and point
 * rates, and getCoupons refills resultList and refreshes the adapter. The adapter's redeem button
 * reads those wallet fields at click time. If the total is high enough it calls redeemVoucher,
 * which posts the coupon and user ids and toasts the server's reply.
 */
package talents.learnearn.Fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import talents.learnearn.LearnEarn;
import talents.learnearn.Modules.CouponsModel;
import talents.learnearn.Modules.QuestionBankInfo;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;

public class CouponsFragement extends Fragment {
    View rootView;
    Button button;
    RecyclerView recycler_showresult;
    /**
     * Backing list shared by reference with the adapter, so clearing and refilling it in
     * getCoupons followed by notifyDataSetChanged is how the list on screen updates.
     */
    ArrayList<CouponsModel> resultList=new ArrayList<>();
    public static ArrayList<QuestionBankInfo> questionList = new ArrayList<>();
    RecyclerView.LayoutManager layoutManager;
    Show_Result_Adapter show_result_adapter;
    Dialog progressDialog;
    SessionManager sessionManager;
    AppController appController;
    /**
     * These rates stay 0 until getWallet succeeds, and the balance strings below start at "0", so
     * a redeem check made before the wallet response arrives computes a total of 0 and any
     * positive coupon amount gets the insufficient-balance toast.
     */
    float rewardPoint=0, novicepoint=0, propoint=0;
    String wallet="0", points="0", novice="0",pro="0";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.coupon_layout,container, false);
        // Session and controller are created before initUI because initUI starts requests that use
        // the progress dialog and read the user id from the session.
        sessionManager = new SessionManager(getActivity());
        appController = new AppController(getActivity());
        progressDialog = appController.initProgressDialog(getActivity());
        getActivity().setTitle("Coupons");
        initUI(rootView);
        return rootView;
    }
    /**
     * Fetches the user's balances by posting the session user id, then copies four balance strings
     * and three point rates into the fields the redeem button reads later. A missing key or
     * non-numeric rate throws inside the try, so fields assigned before it keep their new values
     * and the rest keep their old ones. A failed request changes none of them.
     */
    public void getWallet(){
        // The app's one pinned request queue: its HurlStack uses the pinned socket factory, so
        // this request connects through that factory.
        LearnEarn.pinnedRequestQueue().add(new StringRequest(Request.Method.POST, "https://admin.elearnearn.com/Users/MyWallets", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    wallet = jsonObject.getString("EWallet");
                    points = jsonObject.getString("RewardWallet");
                    novice = jsonObject.getString("Easy");
                    pro = jsonObject.getString("Hard");
                    rewardPoint=Float.parseFloat(jsonObject.getString("RewardPoint"));
                    novicepoint=Float.parseFloat(jsonObject.getString("NovicePoint"));
                    propoint=Float.parseFloat(jsonObject.getString("ProPoint"));

                }catch (Exception e){e.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("userid", sessionManager.getUserID());
                return params;
            }
        }).setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    /**
     * Wires the vertical list to the adapter before any data arrives, then starts the wallet and
     * coupon requests; they run independently, so their responses may come back in either order.
     */
    void initUI(View rootView) {
        recycler_showresult=rootView.findViewById(R.id.recycler_showresult);
        show_result_adapter = new Show_Result_Adapter(resultList);
        layoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        recycler_showresult.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself when the data changes.
        recycler_showresult.setHasFixedSize(true);
        recycler_showresult.setAdapter(show_result_adapter);
        show_result_adapter.notifyDataSetChanged();
        getWallet();
        getCoupons();
    }


    /**
     * Shows the progress dialog and posts with no parameters to get the full coupon list. Each
     * element of the coupons array becomes a CouponsModel built from five keys. If an element
     * lacks one of them, parsing stops there and only the coupons before it are shown. The dialog
     * is dismissed and the list refreshed whatever the parse outcome.
     */
    public void getCoupons(){
        progressDialog.show();

        LearnEarn.pinnedRequestQueue().add(new StringRequest(Request.Method.POST, "https://admin.elearnearn.com/Coupons/GetAllCoupons", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared first so a repeat call replaces the list instead of appending to it; a
                // response that fails to parse therefore leaves an empty or partial list.
                resultList.clear();
                try {
                    JSONObject mainObject = new JSONObject(response);
                    JSONArray couponsArray=mainObject.getJSONArray("coupons");
                    for (int i=0;i<couponsArray.length();i++){
                        JSONObject object=couponsArray.getJSONObject(i);
                        CouponsModel couponsModel=new CouponsModel();
                        couponsModel.setTitle(object.getString("Title"));
                        couponsModel.setCouponid(object.getString("Couponid"));
                        couponsModel.setDescription(object.getString("Description"));
                        couponsModel.setAmount(object.getString("Amount"));
                        couponsModel.setImage(object.getString("Image"));
                        resultList.add(couponsModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                show_result_adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Once the fragment is detached getActivity() returns null, so the handler returns
                // before toasting.
                if (!isAdded()) return;
                appController.showToast("Server Not Responding",getActivity());
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                return params;
            }
        }).setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Tells the user to play a quiz first; pressing Ok closes the dialog and swaps
     * MyAccountFragment into frame_main without adding a back-stack entry, so Back does not return
     * here.
     */
    void showAlertDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage("First Play Quiz.")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Fragment fragment = new MyAccountFragment();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, fragment).commit();
                    }
                }).create().show();
    }
    public void setAdapter() {
    }


/**
 * Inner, non-static adapter, so it can reach the fragment's getActivity(), wallet fields and
 * redeemVoucher directly; it renders the list passed in, which is the fragment's resultList.
 */
class Show_Result_Adapter extends RecyclerView.Adapter<Show_Result_Adapter.Show_Result_Holder> {
    ArrayList<CouponsModel> coupons;
    public Show_Result_Adapter(ArrayList<CouponsModel> coupons) {
        this.coupons = coupons;
    }


    @NonNull
    @Override
    public Show_Result_Adapter.Show_Result_Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.coupons_list, viewGroup, false);

        return new Show_Result_Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Show_Result_Holder holder, final int position) {
        final CouponsModel couponModel = coupons.get(position);
        holder.txttitle.setText(couponModel.getTitle());
        // The description view shows the coupon amount behind a currency sign, not the coupon's
        // description text.
        holder.txtdescription.setText("\u20B9 "+couponModel.getAmount());
        try {
            // The image name is appended to the server's upload folder. fit() scales the image to
            // the view, and the user placeholder shows until it loads. Exceptions from the load
            // call are ignored, so a bad image does not stop the row from binding.
            Picasso.with(getActivity()).load("https://admin.elearnearn.com/Uploads/" + couponModel.getImage()).fit().placeholder(R.drawable.userimage).into(holder.imageView7);
        }catch (Exception e){}
        holder.redeembtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String amount = couponModel.getAmount();
                    // Sum of all wallets, each converted to money by its point rate
                    float total=Float.parseFloat(points) * rewardPoint + Float.parseFloat(novice) * novicepoint + Float.parseFloat(pro) * propoint + Float.parseFloat(wallet);
                    // Example: points "100" at rate 0.5 gives 50, novice "20" at 1 gives 20, pro
                    // "10" at 2 gives 20, and wallet "15" adds 15, for a total of 105. A coupon of
                    // amount "100" goes on to redeemVoucher; one of "120" gets the toast. A
                    // non-numeric string throws, and the catch ends the click with nothing shown.
                    if (total < Float.parseFloat(amount))
                        Toast.makeText(getActivity().getApplicationContext(), "Your total amount through all wallet is Rs." + total + " which is not sufficient to Redeem this voucher", Toast.LENGTH_SHORT).show();
                    else
                        redeemVoucher(couponModel.getCouponid());
                }catch (Exception e){}
            }
        });
    }
    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so each bind only sets their
     * contents.
     */
    class Show_Result_Holder extends RecyclerView.ViewHolder {
        TextView txttitle, txtdescription, txtpoints;
        Button redeembtn;
        CircleImageView imageView7;

        public Show_Result_Holder(@NonNull View itemView) {
            super(itemView);
            txttitle = itemView.findViewById(R.id.txtname);
            txtdescription = itemView.findViewById(R.id.txtdescription);
            txtpoints = itemView.findViewById(R.id.txtpoints);
            redeembtn = itemView.findViewById(R.id.redeembtn);
            imageView7 = itemView.findViewById(R.id.imageView7);
        }
    }
}

    /**
     * Posts the coupon id and session user id to redeem the coupon, showing the progress dialog
     * until a reply or error arrives.
     */
    public void redeemVoucher(final String couponid) {
        progressDialog.show();
        LearnEarn.pinnedRequestQueue().add(new StringRequest(Request.Method.POST, "https://admin.elearnearn.com/Coupons/RedeemCoupon", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // After the screen has gone (e.g. rotated) there is no activity to tell.
                if (!isAdded()) return;
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // equals is exact and case-sensitive, so any other reply, even one differing only
                // in case or whitespace, falls to the else branch and is shown to the user as it
                // stands.
                if (response.equals("Success")){
                    Toast.makeText(getActivity().getApplication(), "Coupon Redeemed Successfully, we will shortly send your coupon code", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getActivity().getApplication(), response, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                appController.showToast("Server Not Responding",getActivity());
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("couponid",couponid);
                params.put("userid", sessionManager.getUserID());
                return params;
            }
        }).setShouldCache(false).setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
