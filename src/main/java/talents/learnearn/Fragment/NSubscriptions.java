/*
 * Loads the Novice subscription plans from the server into a list and lets the user buy one.
 * onCreateView builds the session, controller and progress dialog, then initUI binds the
 * RecyclerView to resultList and, when the network is up, calls getEasyPlanList. That method posts
 * mode=Novice and refills resultList from the JSON reply. Each row's button asks for confirmation,
 * worded by the stored subscription, and on Ok records the row's plan id and hands it, with the
 * amount, to BuySubscription.MakePurchase.
 */
package talents.learnearn.Fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import talents.learnearn.Server.SecureSocket;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;

public class NSubscriptions extends Fragment {

    View rootView;
    RecyclerView recycler_showresult;
    RecyclerView.LayoutManager layoutManager;
    public static ArrayList<SubscriptionModel> questionList = new ArrayList<SubscriptionModel>();
    /**
     * The same list instance is handed to the adapter, so the fetch fills it in place and
     * notifyDataSetChanged redraws the rows; replacing the field with a new list would leave the
     * adapter showing the old one.
     */
    ArrayList<SubscriptionModel> resultList = new ArrayList<>();
    Button button;

    Dialog progressDialog;
    AppController appController;
    Show_Result_Adapter show_result_adapter;

    SessionManager sessionManager;
    /**
     * Set together when a purchase is confirmed: planid to the chosen row's plan id and
     * planselected to Novice. Until then planid is null and planselected holds its initial value.
     */
    String planid, planselected = "";

    public NSubscriptions() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nsubscriptions, container, false);
        sessionManager = new SessionManager(getActivity());
        appController = new AppController(getActivity());
        // Created here, before initUI, because initUI can start the fetch, which shows this dialog
        // straight away.
        progressDialog = appController.initProgressDialog(getActivity());
        initUI(rootView);
        return rootView;
    }

    void initUI(View rootView) {
        recycler_showresult = rootView.findViewById(R.id.recycler_showresult);
        show_result_adapter = new Show_Result_Adapter(resultList);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recycler_showresult.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes don't change its own size, so
        // notifyDataSetChanged redraws rows without remeasuring the list.
        recycler_showresult.setHasFixedSize(true);
        recycler_showresult.setAdapter(show_result_adapter);
        show_result_adapter.notifyDataSetChanged();
        // Without a network no request is made; only the no-internet toast is shown.
        if (appController.isNetworkAvailable()) {
            getEasyPlanList();
        } else {
            appController.showToast(getResources().getString(R.string.nointernet), getActivity());
        }
    }


    public void getEasyPlanList() {


        // Shown before the request is queued; each reply path below dismisses it if it is still
        // showing.
        progressDialog.show();
        // The body must be a JSON array of objects with Title, Amount, Validity and Planid. A
        // non-array body or a missing key jumps to the catch, which notifies, dismisses and tells
        // the user.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://admin.quizserver.example/Subscriptions/getAllSubscriptions", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // Cleared first so a repeat fetch replaces the plans instead of appending to
                    // them; if parsing fails part-way, the rows parsed before the failure stay,
                    // and the catch still refreshes the adapter.
                    resultList.clear();
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        SubscriptionModel plan = new SubscriptionModel();
                        plan.setTitle(jsonObject.getString("Title"));
                        plan.setAmount(jsonObject.getString("Amount"));
                        plan.setValidity(jsonObject.getString("Validity"));
                        plan.setPlanid(jsonObject.getString("Planid"));

                        resultList.add(plan);
                    }
                    show_result_adapter.notifyDataSetChanged();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    show_result_adapter.notifyDataSetChanged();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    appController.showToast("Server Not Responding", getActivity());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error only hides the progress dialog; the list keeps whatever
                // it held and no toast is shown.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                // Sent as a form field of the POST body; Volley calls getParams when it builds the
                // body.
                params.put("mode", "Novice");
                return params;
            }
        };

        // Caching is off, so every call reaches the server.
        stringRequest.setShouldCache(false);
        // 50000 ms initial timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The app's one pinned queue. Connections go through the socket factory from
        // SecureSocket.pinnedSSLSocketFactory().
        RequestQueue requestQueue = LearnEarn.pinnedRequestQueue();
        requestQueue.add(stringRequest);
    }


    class Show_Result_Adapter extends RecyclerView.Adapter<Show_Result_Adapter.Show_Result_Holder> {

        ArrayList<SubscriptionModel> plans;
        Button btnsub;

        public Show_Result_Adapter(ArrayList<SubscriptionModel> plans) {
            this.plans = plans;
        }

        @Override
        public Show_Result_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.subscribe, parent, false);
            return new Show_Result_Holder(v);
        }

        @Override
        public void onBindViewHolder(final Show_Result_Holder holder, int position) {

            SubscriptionModel plan = plans.get(position);
            holder.txttitle.setText(plan.getTitle());

            // Amount and validity arrive as strings, e.g. Amount 99 and Validity 30 show as Rs.99
            // and Validity 30 days.
            holder.txtamount.setText("Rs." + plan.getAmount());
            holder.txtvalidity.setText("Validity " + plan.getValidity() + " days");
            // Plan id and amount are copied onto the holder on every bind. The Ok handler reads
            // them from the holder when pressed, so it uses the plan currently shown in that row.
            holder.planid = plan.getPlanid();
            holder.amount = plan.getAmount();
            // The button of this row's own view, so recycled rows buy their own plan
            ((Button) holder.itemView.findViewById(R.id.btnsub)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = "";
                    // Chooses the prompt from the stored subscription: Pro gets a replacement
                    // warning, Free or Novice a plain confirmation, and any other value leaves the
                    // message text blank.
                    if (sessionManager.getSubscription().equals("Pro")) {
                        message = "Are you sure to change your existing subscrition from Pro to Novice, this will remove the Pro subscription";
                    } else if (sessionManager.getSubscription().equals("Free") || sessionManager.getSubscription().equals("Novice")) {
                        message = "Are you sure buy this subscription";
                    }


                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(message)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Stored on the fragment before the purchase starts, with
                                    // planselected fixed to Novice to match the mode the fetch
                                    // asked for.
                                    planid = holder.planid;
                                    planselected = "Novice";
                                    String amount = holder.amount;
                                    // Built with the fragment's own progress dialog; the row's
                                    // plan id and amount are the inputs to the purchase.
                                    BuySubscription buySubscription = new BuySubscription(getActivity(), progressDialog);
                                    buySubscription.MakePurchase(getActivity(), planid, amount);


                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();


                }
            });


        }


        @Override
        public int getItemCount() {
            // Reads the size of the shared list live, so it matches resultList after each refill.
            return plans.size();
        }


        class Show_Result_Holder extends RecyclerView.ViewHolder {
            TextView txttitle, txtvalidity, txtamount;
            String planid, amount;

            public Show_Result_Holder(View itemView) {
                super(itemView);
                txttitle = itemView.findViewById(R.id.txtname);
                txtamount = itemView.findViewById(R.id.txtamount);
                // Assigns the adapter-level btnsub, which therefore refers to the button of the
                // most recently created holder; binding finds each row's button from its own
                // itemView instead.
                btnsub = itemView.findViewById(R.id.btnsub);
                txtvalidity = itemView.findViewById(R.id.txtvalidity);

            }


        }
    }

    public void setAdapter() {
    }


    /**
     * Tells the user to play a quiz first. Ok dismisses the dialog and replaces frame_main in the
     * host activity with MyAccountFragment, so the host layout must contain that container.
     */
    void showAlertDialog() {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage("First Play Quiz.")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();


                        Fragment fragment = new MyAccountFragment();
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frame_main, fragment)
                                .commit();

                    }
                })
                .create().show();
    }
}
