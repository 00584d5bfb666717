/*
 * Lists the Pro subscription plans fetched from the server and lets the user buy one after
 * confirming. onCreateView builds the progress dialog and the adapter over resultList. If the
 * network is available, it then posts the plan request. The response refills resultList in place
 * and notifies the adapter, which holds that same list, so the rows update without a new adapter.
 * Each row's button opens a confirmation dialog whose wording depends on the subscription stored
 * in SessionManager. Ok passes that row's plan id and amount, with the fragment's progress dialog,
 * to BuySubscription. showAlertDialog is a separate prompt that leads to MyAccountFragment.
 */
package talents.learnearn.Fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
import com.android.volley.toolbox.Volley;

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

public class PSubscriptions extends Fragment {
    Show_Result_Adapter show_result_adapter;
    View rootView;
    Button button;
    RecyclerView recycler_showresult;
    RecyclerView.LayoutManager layoutManager;
    /**
     * The adapter keeps a reference to this same list, so getProPlanList clears and refills it and
     * only needs notifyDataSetChanged to show the new plans.
     */
    ArrayList<SubscriptionModel> resultList=new ArrayList<>();
   public static ArrayList<SubscriptionModel> questionList=new ArrayList<>();
    SessionManager sessionManager;
    Dialog progressDialog;
    AppController appController;
    /**
     * Written only when a purchase is confirmed; the shown code only ever sets it to "Pro".
     */
    String planselected="";
    /**
     * Copied from the confirmed row's holder just before MakePurchase is called.
     */
    String planid;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nsubscriptions,container,false);
        sessionManager=new SessionManager(getActivity());
        appController =new AppController(getActivity());
        // Must exist before initUI, because initUI may call getProPlanList, which shows this
        // dialog straight away.
        progressDialog=appController.initProgressDialog(getActivity());
        initUI(rootView);
        return rootView;
    }
    void initUI( View rootview) {
        recycler_showresult=(RecyclerView)rootview.findViewById(R.id.recycler_showresult);
        // The adapter is built over resultList itself, not a copy, so later changes to resultList
        // are what it displays.
        show_result_adapter=new Show_Result_Adapter(resultList);
        layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recycler_showresult.setLayoutManager(layoutManager);
        recycler_showresult.setHasFixedSize(true);
        recycler_showresult.setAdapter(show_result_adapter);
        show_result_adapter.notifyDataSetChanged();


        // Without a network connection no request is sent, and the list keeps whatever rows it
        // already holds.
        if(appController.isNetworkAvailable()){
            getProPlanList();
        }
        else{
            appController.showToast(getResources().getString(R.string.nointernet),getActivity());
        }

    }
    /**
     * Posts mode=Pro and rebuilds the list from a JSON array of objects with Title, Amount,
     * Validity and Planid. If a key is missing or the body is not an array, the dialog is dismissed
     * and the user told. Rows parsed before the failure stay in the list.
     */
    public  void getProPlanList()
    {
        progressDialog.show();
        StringRequest stringRequest =new StringRequest(Request.Method.POST, "https://admin.quizportal.example/Subscriptions/getAllSubscriptions",new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {

                try {
                    // Cleared before parsing, so a successful reply replaces the previous plans
                    // instead of adding to them.
                    resultList.clear();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SubscriptionModel model = new SubscriptionModel();
                        model.setTitle(jsonObject.getString("Title"));
                        model.setAmount(jsonObject.getString("Amount"));
                        model.setValidity(jsonObject.getString("Validity"));
                        model.setPlanid(jsonObject.getString("Planid"));
                        resultList.add(model);

                    }

                    show_result_adapter.notifyDataSetChanged();
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                }
                catch(Exception ex){
                    ex.printStackTrace();
                    show_result_adapter.notifyDataSetChanged();
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    appController.showToast("Server Not Responding",getActivity());
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only closes the dialog: no message is shown and
                // resultList keeps its previous rows.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

            }
        } ){
            @Override
            protected Map<String,String>getParams() throws AuthFailureError
            {
                Map<String,String> map=new Hashtable<>();
                map.put("mode","Pro");
                return map;
            }
        };
        // Turns off Volley's response cache, so each call fetches the plans from the server again.
        stringRequest.setShouldCache(false);
        // Each attempt may wait up to 50000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The app's one pinned queue, whose HTTP stack uses the socket factory from SecureSocket.
        RequestQueue requestQueue = LearnEarn.pinnedRequestQueue();
        requestQueue.add(stringRequest);
    }

    class Show_Result_Adapter extends RecyclerView.Adapter<Show_Result_Adapter.Show_Result_Holder>
    {
        /**
         * The same ArrayList instance as the fragment's resultList.
         */
        ArrayList<SubscriptionModel> plans;
        public Show_Result_Adapter(ArrayList<SubscriptionModel> plans) {
            this.plans=plans;
        }

        @NonNull
        @Override
        public Show_Result_Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated from R.layout.subscribe, and the holder looks up their views once.
            View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribe,parent,false);
            return new Show_Result_Holder(itemView);
        }

        class Show_Result_Holder extends RecyclerView.ViewHolder
        {
           TextView txttitle;
           TextView txtamount;
           TextView txtvalidity;
           String planid;
           String amount;

            public Show_Result_Holder(@NonNull View itemView) {
                super(itemView);
                txttitle=(TextView) itemView.findViewById(R.id.txtname);
               txtamount=(TextView) itemView.findViewById(R.id.txtamount);
                btnsub=(Button)itemView.findViewById(R.id.btnsub);
                txtvalidity=(TextView)itemView.findViewById(R.id.txtvalidity);

            }
        }
        // Set by the most recently created holder
        Button btnsub;
        @Override
        public void onBindViewHolder(@NonNull PSubscriptions.Show_Result_Adapter.Show_Result_Holder holder, int position) {
           SubscriptionModel model=plans.get(position);
          holder.txttitle.setText(model.getTitle());
          // Amount and Validity are shown as the server sent them, e.g. Amount "499" and Validity
          // "30" give "Rs.499" and "Validity 30 days".
          holder.txtamount.setText("Rs."+model.getAmount());
          holder.txtvalidity.setText("Validity "+model.getValidity()+ " days");
          // Kept on the holder so the dialog's Ok handler can read the plan id and amount later,
          // without going back to the list.
          holder.planid=model.getPlanid();
          holder.amount=model.getAmount();
          // The button of this row's own view, so recycled rows buy their own plan
          ((Button) holder.itemView.findViewById(R.id.btnsub)).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  String message="";
                  // A stored subscription of "Novice" gets the replace warning, "Free" or "Pro"
                  // gets the plain buy prompt, and any other value leaves the message as the empty
                  // string.
                  if(sessionManager.getSubscription().equals("Novice")){
                    message="Are you sure to change your existing subscrition from Novice to  Pro, this will remove the Novice subscription";
                  }
                  else if (sessionManager.getSubscription().equals("Free") || sessionManager.getSubscription().equals("Pro")){
                      message="Are you sure buy this subscription";
                  }
                  // Cancel only closes the dialog; nothing about the purchase is changed.
                  new AlertDialog.Builder(getActivity())
                          .setTitle(R.string.app_name)
                          .setMessage(message)
                          .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialogInterface, int i) {
                                  dialogInterface.dismiss();
                                  // The values are read from the holder when Ok is pressed, so
                                  // they are those of the row the holder is bound to at that
                                  // moment.
                                  planid=holder.planid;
                                  planselected="Pro";
                                  String amount=holder.amount;
                                  // The fragment's own progress dialog is handed to
                                  // BuySubscription along with the activity.
                                  BuySubscription buySubscription=new BuySubscription(getActivity(),progressDialog);
                                  buySubscription.MakePurchase(getActivity(),planid,amount);


                              }
                          }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                      }
                  })
                          .create()
                          .show();
              }
          });

        }

        @Override
        public int getItemCount() {
            // Follows the shared list, so it is 0 until the first successful reply adds rows.
            return plans.size();
        }
    }
   /**
    * Ok replaces the content of frame_main with a new MyAccountFragment; the transaction is not
    * added to the back stack.
    */
   void showAlertDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage("First Play Quiz.")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Fragment fragment =new MyAccountFragment();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_main,fragment).commit();



                    }
                });
       AlertDialog dialog=builder.create();
       dialog.show();
   }



}
