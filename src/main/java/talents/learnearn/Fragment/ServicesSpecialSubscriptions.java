/*
 * Lists the plans the server returns for mode SCSS and lets the user buy one after confirming.
 * onCreateView sets up the session, network helper and progress dialog. initUI then binds the
 * RecyclerView to resultList and starts getSpecialPlanList, which refills that same list from the
 * JSON reply and notifies the adapter. Each row's button opens a confirmation whose wording
 * depends on the current subscription, and confirming hands that row's plan id and amount to
 * BuySubscription together with the fragment's progress dialog.
 */
package talents.learnearn.Fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import talents.learnearn.LearnEarn;
import talents.learnearn.Purchase.BuySubscription;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;

//list of subscriptions
public class ServicesSpecialSubscriptions extends Fragment {


    View rootView;
    Show_Result_Adapter show_result_adapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recycler_showresult;
    /**
     * The adapter keeps a reference to this same list, so refilling it here and calling
     * notifyDataSetChanged is how the rows update.
     */
    ArrayList<SubscriptionModel> resultList = new ArrayList<>();
    public static ArrayList<SubscriptionModel> questionList = new ArrayList<>();
    Button button;

    SessionManager sessionManager;
    AppController appController;
    /**
     * Shown and dismissed around the plan request, and also handed to BuySubscription when a
     * purchase starts.
     */
    Dialog progressDialog;

    public ServicesSpecialSubscriptions() {

    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nsubscriptions, container, false);
        sessionManager=new SessionManager(getActivity());
        appController=new AppController(getActivity());
        progressDialog=appController.initProgressDialog(getActivity());
        initUI(rootView);
        return rootView;
    }

    /**
     * Set when a purchase is confirmed, to the plan id of the row whose button was tapped.
     */
    String planid;
    void initUI(View v)
    {

        recycler_showresult = v.findViewById(R.id.recycler_showresult);
        // Bound to the still empty list first, so the RecyclerView has an adapter before the
        // request returns.
        show_result_adapter = new ServicesSpecialSubscriptions.Show_Result_Adapter(resultList);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler_showresult.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size, so row updates
        // don't trigger a full relayout of it.
        recycler_showresult.setHasFixedSize(true);
        recycler_showresult.setAdapter(show_result_adapter);
        show_result_adapter.notifyDataSetChanged();

        // Without a network only a toast is shown and the list stays empty; nothing retries until
        // the view is created again.
        if(appController.isNetworkAvailable())
        {
            getSpecialPlanList();
        }
        else
        {
            appController.showToast(getResources().getString(R.string.nointernet),getActivity());
        }
    }
    public void getSpecialPlanList()
    {
        progressDialog.show();
        StringRequest stringRequest=new StringRequest(Request.Method.POST,"https://admin.quizapp.example/Subscriptions/getAllSubscriptions",new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                try {

                    // Cleared first so a new reply replaces the rows instead of appending to them.
                    resultList.clear();

                    // Expects a JSON array of objects with Title, Amount, Validity and Planid, all
                    // read as strings; if one entry lacks a key, the entries before it stay in the
                    // list and the catch below still displays them.
                    JSONArray jsonArray=new JSONArray(response);
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        SubscriptionModel plan=new SubscriptionModel();
                        plan.setTitle(jsonObject.getString("Title"));
                        plan.setAmount(jsonObject.getString("Amount"));
                        plan.setValidity(jsonObject.getString("Validity"));
                        plan.setPlanid(jsonObject.getString("Planid"));
                        resultList.add(plan);
                    }
                    // The dialog is dismissed here after every entry has parsed, else in the catch.
                    show_result_adapter.notifyDataSetChanged();
                    if(progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    show_result_adapter.notifyDataSetChanged();
                    if(progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    // Any reply that is not a JSON array, or any entry that fails to parse, ends
                    // here with this toast.
                    appController.showToast("Server Not Responding",getActivity());
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error only dismisses the dialog, with no toast, unlike the parse
                // failure above.
                if(progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new Hashtable<String, String>();

                // The only parameter sent; the rows shown are whatever list the server returns for
                // this value.
                params.put("mode", "SCSS");

                return params;
            }


        };
        stringRequest.setShouldCache(false);

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue= LearnEarn.pinnedRequestQueue();
        requestQueue.add(stringRequest);
    }

    // ShowResult Adapter
    class Show_Result_Adapter extends RecyclerView.Adapter<Show_Result_Adapter.Show_Result_Holder> {
        ArrayList<SubscriptionModel> plans;

        /**
         * Holds the fragment's resultList itself, not a copy, so getItemCount follows every change
         * the request makes.
         */
        public Show_Result_Adapter(ArrayList<SubscriptionModel> resultList) {
            plans = resultList;
        }

        @Override
        public ServicesSpecialSubscriptions.Show_Result_Adapter.Show_Result_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribe,parent,false);
            return new ServicesSpecialSubscriptions.Show_Result_Adapter.Show_Result_Holder(view);
        }

        @Override
        public void onBindViewHolder(final ServicesSpecialSubscriptions.Show_Result_Adapter.Show_Result_Holder holder, final int i) {

            final SubscriptionModel subscriptionModel = plans.get(i);
            holder.txttitle.setText(subscriptionModel.getTitle());
            // Amount and validity are shown as given, e.g. Amount 99 and Validity 30 become
            // "Rs.99" and "Validity 30 days".
            holder.txtamount.setText("Rs."+subscriptionModel.getAmount());

            holder.txtvalidity.setText("Validity "+subscriptionModel.getValidity()+" days");

            // The row's plan id and amount are kept on the holder at bind time; when a recycled
            // holder is rebound, these values and the listener are replaced, so a tap uses the row
            // currently shown.
            holder.planid=subscriptionModel.getPlanid();
            holder.amount=subscriptionModel.getAmount();
            holder.btnsub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    String message="";
                    // Novice gets the change warning and Free or Pro the plain buy prompt; any
                    // other value leaves the message empty, so the dialog shows only the title and
                    // buttons.
                    if(sessionManager.getSubscription().equals("Novice"))
                    {
                        message="Are you sure to change your existing subscrition from Novice to  Pro, this will remove the Novice subscription";
                    }
                    else if(sessionManager.getSubscription().equals("Free") || sessionManager.getSubscription().equals("Pro"))
                    {
                        message="Are you sure buy this subscription";
                    }
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // Reads the holder's values at confirm time; planselected becomes Pro
                            // whichever plan was chosen.
                            planid=holder.planid;
                            planselected="Pro";
                            String amount=holder.amount;
                            // BuySubscription receives the fragment's own progress dialog and
                            // starts the purchase with the plan id and amount as strings.
                            BuySubscription buySubscription=new BuySubscription(getActivity(),progressDialog);
                            buySubscription.MakePurchase(getActivity(),planid,amount);
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    }).create().show();

                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count is the current size of resultList, which is zero until the request
            // succeeds.
            return plans.size();
        }

        // ShowResult Holder

        class Show_Result_Holder extends RecyclerView.ViewHolder {
            TextView txttitle,txtamount, txtvalidity;
            /**
             * Filled in onBindViewHolder, not in the constructor, because one holder is reused for
             * different rows.
             */
            String planid,amount;
            Button btnsub;


            public Show_Result_Holder(View itemView) {
                super(itemView);



                txttitle = itemView.findViewById(R.id.txtname);
                txtamount=itemView.findViewById(R.id.txtamount);
                btnsub =  itemView.findViewById(R.id.btnsub);
                txtvalidity =  itemView.findViewById(R.id.txtvalidity);
            }
        }
    }
    String planselected="";
    /**
     * Shows a one-button prompt; pressing Ok replaces the fragment in frame_main with
     * MyAccountFragment through the activity's support fragment manager.
     */
    void showAlertDialog()
    {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage("First Play Quiz.").setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Fragment currentFragment = new MyAccountFragment();
                // Insert the fragment by replacing any existing fragment
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_main, currentFragment).commit();
            }
        }).create().show();
    }
}
