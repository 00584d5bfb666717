/*
 * Shows the Novice quiz winners: a podium for ranks one to three, and a list with ad rows for
 * everyone else. onCreateView sets up the session, controller and progress dialog, then initUI
 * finds the podium views, binds the RecyclerView to resultList and, when the network is up, calls
 * getWinners. getWinners posts type=Novice to the endpoint chosen by WinnersFragment.mode. It
 * fills the podium directly from the reply, copies the other winners into resultList and inserts
 * ad placeholders. The adapter renders each entry as a winner row or, for entries flagged as ads,
 * an AdView row.
 */
package talents.learnearn.Fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import talents.learnearn.Activity.WinnersFragment;
import talents.learnearn.LearnEarn;
import talents.learnearn.Modules.QuestionBankInfo;
import talents.learnearn.Modules.WinnerModel;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.RvDividerItemDecoration;
import talents.learnearn.Util.SessionManager;

public class NoviceFragment extends Fragment {

    View rootView;
    RecyclerView recycler_showresult;
    RecyclerView.LayoutManager layoutManager;
    public static ArrayList<QuestionBankInfo> questionList = new ArrayList<QuestionBankInfo>();
    TextView noWinnerView;
    /**
     * Shared by reference with the adapter; getWinners clears and refills it with every rank other
     * than one to three, plus ad placeholder entries.
     */
    ArrayList<WinnerModel> resultList = new ArrayList<>();
    Button button;

    Dialog progressDialog;
    AppController appController;
    Show_Result_Adapter show_result_adapter;
    SessionManager sessionManager;
    /**
     * Podium views for ranks one to three, written directly from the reply rather than through the
     * adapter.
     */
    TextView firsttext, secondtext, thirdtext;
    CircleImageView firstimage, secondimage, thirdimage;


    TextView firstAmountView;
    TextView thirdAmountView;
    TextView secondAmountView;

    public NoviceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_free, container, false);
        sessionManager = new SessionManager(getActivity());
        appController = new AppController(getActivity());
        // Created before initUI, which may start getWinners and show this dialog.
        progressDialog = appController.initProgressDialog(getActivity());
        initUI(rootView);
        return rootView;
    }

    void initUI(View rootView) {
        recycler_showresult = rootView.findViewById(R.id.recycler_showresult);
        firstimage = rootView.findViewById(R.id.firstimage);
        secondimage = rootView.findViewById(R.id.secondimage);
        thirdimage = rootView.findViewById(R.id.thirdimage);
        firsttext = rootView.findViewById(R.id.firsttext);
        secondtext = rootView.findViewById(R.id.secondtext);
        thirdtext = rootView.findViewById(R.id.thirdtext);
        show_result_adapter = new Show_Result_Adapter(resultList);
        firstAmountView = rootView.findViewById(R.id.firstamounttext);
        thirdAmountView = rootView.findViewById(R.id.thirdtextamount);
        secondAmountView = rootView.findViewById(R.id.secondamounttext);
        noWinnerView = rootView.findViewById(R.id.tv_no_winner);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recycler_showresult.setLayoutManager(layoutManager);
        recycler_showresult.setHasFixedSize(true);
        recycler_showresult.setAdapter(show_result_adapter);
        show_result_adapter.notifyDataSetChanged();
        recycler_showresult.addItemDecoration(new RvDividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.black_drawble)));
        // Offline, no request is made and the podium and list stay unfilled.
        if (appController.isNetworkAvailable()) {
            getWinners();
        } else {
            appController.showToast(getResources().getString(R.string.nointernet), getActivity());
        }
    }


    class Show_Result_Adapter extends RecyclerView.Adapter<Show_Result_Adapter.Show_Result_Holder> {

        ArrayList<WinnerModel> winners;

        public Show_Result_Adapter(ArrayList<WinnerModel> winners) {
            this.winners = winners;
        }

        @Override
        public Show_Result_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType comes from getItemViewType: 0 is a winner row from winners2, and anything
            // else is an ad row from item_add.
            if (viewType == 0) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.winners2, parent, false);
                return new Show_Result_Holder(v);
            } else {
                return new Show_Result_Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add, parent, false));
            }
        }


        @Override
        public void onBindViewHolder(@NonNull final Show_Result_Holder holder, int position) {
            // Ad entries carry no winner data, so only the ad is loaded, with a new request on
            // each bind, and the winner fields are left untouched.
            if (winners.get(position).isAdd()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                holder.adView.loadAd(adRequest);
                return;
            }
            try {
                // Read at the bound position; an exception is swallowed by the catch, leaving the
                // row as it was.
                final WinnerModel winner = winners.get(position);
                holder.txt_name.setText(winner.getName());
                // A rank of -1, the default getWinners stores when Rank is missing, shows as --.
                holder.rank.setText((winner.getRank().equals("-1")) ? "--" : winner.getRank());
                holder.txt_timetaken.setText(winner.getTimetaken());
                // When the amount is null, the amount text is left as it was.
                if (winner.getAmount() != null) {
                    holder.txt_amount.setText(getString(R.string.Rs) + " " + winner.getAmount());
                }
                if (winner.getImage() != null) {

                    // No disk or memory caching, so each bind fetches the image again. userimage
                    // shows while loading and on failure, and the result is cropped to a circle.
                    RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).
                            placeholder(R.drawable.userimage)
                            .error(R.drawable.userimage)
                            .circleCrop();
                    Glide.with(getContext())
                            .load("https://admin.quizserver.example/images/" + winner.getImage())
                            .apply(requestOptions)
                            .into(holder.userImage);

                }


            } catch (Exception e) {

            }
        }

        @Override
        public int getItemViewType(int position) {
            // Must agree with onCreateViewHolder: 1 for ad entries and 0 for winners, so each
            // position gets a holder with the matching layout.
            if (winners.get(position).isAdd()) {
                return 1;
            }
            return 0;
        }

        class Show_Result_Holder extends RecyclerView.ViewHolder {
            TextView txt_result, txt_timetaken, txt_amount, txt_name;
            CircleImageView userImage;
            TextView rank;
            AdView adView;


            /**
             * One holder class serves both layouts, so any field whose id is absent from the
             * inflated layout comes back null from findViewById.
             */
            public Show_Result_Holder(View itemView) {
                super(itemView);
                txt_timetaken = itemView.findViewById(R.id.txttimetaken);
                txt_name = itemView.findViewById(R.id.txtname);
                txt_amount = itemView.findViewById(R.id.txtamount);
                userImage = itemView.findViewById(R.id.userimage);
                rank = itemView.findViewById(R.id.txtrank);
                adView = itemView.findViewById(R.id.adView);
                // Only ad rows have an adView to attach the listener to; every callback just
                // defers to AdListener.
                if (adView != null) {

                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdLoaded() {

                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }
                    });
                }
            }
        }


        @Override
        public int getItemCount() {
            return winners.size();
        }
    }

    public void setAdapter() {
    }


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

    public void getWinners() {
        String path = "https://admin.quizserver.example/Payouts/getWinners";
        // Only mode normal uses the getWinners endpoint; any other value selects AllTimeWinners.
        if (WinnersFragment.mode.equals("normal")) {
            path = "https://admin.quizserver.example/Payouts/getWinners";
        } else {
            path = "https://admin.quizserver.example/Payouts/AllTimeWinners";
        }
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The list is cleared and the dialog dismissed before parsing, so both happen even
                // if the reply is malformed; the adapter refresh after the catch runs in either
                // case.
                resultList.clear();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // The title is Winners/ followed by the reply's dated value, or just Winners/
                    // when that value is missing.
                    getActivity().setTitle("Winners/" + responseObject.optString("dated", ""));
                    // getJSONArray throws when winners is missing, which sends control to the
                    // catch with an empty list.
                    JSONArray jsonArray = responseObject.getJSONArray("winners");
                    // An empty winners array shows the no-winner message, yet the top ad entry is
                    // still added below, so the list holds a single ad row.
                    if (jsonArray.length() == 0) {
                        noWinnerView.setVisibility(View.VISIBLE);
                    } else {
                        noWinnerView.setVisibility(View.INVISIBLE);
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        WinnerModel winnerModel = new WinnerModel();
                        winnerModel.setName(jsonObject.getString("Name"));
                        // Rank defaults to -1 when absent. A non-numeric rank makes parseInt
                        // throw, which skips the remaining winners and the ad insertion but keeps
                        // the rows already added.
                        winnerModel.setRank(jsonObject.optString("Rank", "-1"));
                        int rank = Integer.parseInt(winnerModel.getRank());
                        winnerModel.setAmount(jsonObject.getString("Amount"));
                        winnerModel.setTimetaken(jsonObject.getString("TimeTaken"));
                        winnerModel.setImage(jsonObject.getString("Image"));
                        // Ranks one to three fill the podium only and never enter resultList;
                        // every other rank, including -1, goes to the list.
                        if (rank == 1) {

                            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).
                                    placeholder(R.drawable.userimage)
                                    .error(R.drawable.userimage)
                                    .circleCrop();
                            Glide.with(getContext())
                                    .load("https://admin.quizserver.example/images/" + winnerModel.getImage())
                                    .apply(requestOptions)
                                    .into(firstimage);

                            // Name and amount are read again from the JSON object rather than from
                            // the model; the podium amount is the Rs string resource, a space and
                            // the Amount value.
                            firsttext.setText(jsonObject.getString("Name"));
                            firstAmountView.setText(getString(R.string.Rs) + " " + jsonObject.getString("Amount"));
                        } else if (rank == 2) {
                            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).
                                    placeholder(R.drawable.userimage)
                                    .error(R.drawable.userimage)
                                    .circleCrop();
                            Glide.with(getContext())
                                    .load("https://admin.quizserver.example/images/" + winnerModel.getImage())
                                    .apply(requestOptions)
                                    .into(secondimage);

                            secondtext.setText(jsonObject.getString("Name"));
                            secondAmountView.setText(getString(R.string.Rs) + " " + jsonObject.getString("Amount"));
                        } else if (rank == 3) {
                            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).
                                    placeholder(R.drawable.userimage)
                                    .error(R.drawable.userimage)
                                    .circleCrop();
                            Glide.with(getContext())
                                    .load("https://admin.quizserver.example/images/" + winnerModel.getImage())
                                    .apply(requestOptions)
                                    .into(thirdimage);

                            thirdtext.setText(jsonObject.getString("Name"));
                            thirdAmountView.setText(getString(R.string.Rs) + " " + jsonObject.getString("Amount"));
                        } else {
                            resultList.add(winnerModel);


                        }

                    }
                    // Ad rows: one at the top, one after the tenth row or at the end of shorter lists
                    WinnerModel topAd = new WinnerModel();
                    topAd.setAdd(true);

                    resultList.add(0, topAd);
                    // Counted after the top ad is added. With 12 listed winners the size is 13, so
                    // the ad goes in at index 10, after the top ad and nine winners. With 6
                    // winners the size is 7 and the ad is appended. With three or fewer winners
                    // only the top ad is added.
                    if (resultList.size() >= 10) {
                        WinnerModel ad = new WinnerModel();
                        ad.setAdd(true);

                        resultList.add(10, ad);
                    } else if(resultList.size() > 4) {

                        WinnerModel ad = new WinnerModel();
                        ad.setAdd(true);

                        resultList.add(ad);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Runs after both the success path and the parse-failure path, so the rows always
                // reflect resultList.
                show_result_adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the user is told and the dialog is hidden; resultList
                // and the podium keep their previous contents.
                appController.showToast("Server Not Responding", getActivity());
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                // Sent as the form field type, with value Novice, in the POST body.
                params.put("type", "Novice");
                return params;
            }
        };

        stringRequest.setShouldCache(false);
        // 50000 ms initial timeout per attempt with Volley's default retries and backoff; caching
        // is disabled on the line above.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the app's pinned request queue, the same one the subscription fetch uses.
        RequestQueue requestQueue = LearnEarn.pinnedRequestQueue();
        requestQueue.add(stringRequest);
    }


    /**
     * Maps a rank to a fixed amount string: ranks 1, 2 and 3 get 1000, 700 and 500; 4 to 25 get
     * 100, 26 to 50 get 70, 51 to 100 get 60, and 101 to 150 get 55. For example, rank 30 becomes
     * 70. Ranks below 1 or above 150 leave the model's amount unchanged.
     */
    public void setAmmount(int rank, WinnerModel model) {
        if (rank == 1) {
            model.setAmount("1000");
        } else if (rank == 2) {
            model.setAmount("700");
        } else if (rank == 3) {
            model.setAmount("500");
        } else if (rank >= 4 && rank <= 25) {
            model.setAmount("100");
        } else if (rank >= 26 && rank <= 50) {
            model.setAmount("70");

        } else if (rank >= 51 && rank <= 100) {
            model.setAmount("60");

        } else if (rank >= 101 && rank <= 150) {
            model.setAmount("55");

        }
    }
}
