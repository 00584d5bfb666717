/*
 * Shows winners of free quizzes in a fragment. On creation it inflates the layout, attaches an
 * adapter to an initially empty resultList and, if the network is up, posts to a winners endpoint
 * chosen by WinnersFragment.mode. The response puts ranks 1 to 3 into three fixed podium views and
 * the rest into resultList. Ad placeholder rows are then inserted and the adapter is notified. The
 * inner adapter picks a winner or ad layout by each entry's isAdd flag. Separately,
 * getQuestionData refills the static questionList from a user quiz endpoint, and showAlertDialog
 * routes the user to MyAccountFragment.
 */
package talents.learnearn.Fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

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
import talents.learnearn.Server.SecureSocket;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.RvDividerItemDecoration;
import talents.learnearn.Util.SessionManager;

public class FreeFragment extends Fragment
{
    AppController appController;
    SessionManager sessionManager;
    Dialog progressDialog;
    CircleImageView firstimage, secondimage, thirdimage;
    TextView firsttext, secondtext, thirdtext;
    TextView firstAmountView,secondAmountView,thirdAmountView;
    RecyclerView recycler_showresult;
    RecyclerView.LayoutManager layoutManager;
    Show_Result_Adapter show_result_adapter;
    /**
     * The adapter holds this exact list instance, so it must be cleared and refilled in place,
     * never reassigned, or the adapter stops seeing the data.
     */
    ArrayList<WinnerModel> resultList = new ArrayList<>();
    View rootView;
    /**
     * Static, so one list is shared by every instance and by any code reading
     * FreeFragment.questionList; getQuestionData replaces its contents.
     */
    public static ArrayList<QuestionBankInfo> questionList=new ArrayList<>();
    Button button;
    String mode = "";
    TextView noWinnerView;

    /**
     * The session manager, controller and progress dialog are created before initUI because initUI
     * may call getWinners at once, which uses all three.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_free, container, false);
        sessionManager = new SessionManager(getActivity());
        appController = new AppController(getActivity());
        progressDialog = appController.initProgressDialog(getActivity());
        initUI(rootView);

        return rootView;
    }

    /**
     * The adapter is attached while resultList is still empty and filled later by getWinners; with
     * no network only a toast is shown and the list stays empty.
     */
    void initUI(View rootView)
    {

        recycler_showresult = (RecyclerView) rootView.findViewById(R.id.recycler_showresult);
        show_result_adapter = new Show_Result_Adapter(resultList);
        layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recycler_showresult.setLayoutManager(layoutManager);
        recycler_showresult.setHasFixedSize(true);
        recycler_showresult.setAdapter(show_result_adapter);
        show_result_adapter.notifyDataSetChanged();


        firstimage = (CircleImageView) rootView.findViewById(R.id.firstimage);
        secondimage = (CircleImageView) rootView.findViewById(R.id.secondimage);
        thirdimage = (CircleImageView) rootView.findViewById(R.id.thirdimage);
        firsttext = (TextView) rootView.findViewById(R.id.firsttext);
        secondtext = (TextView) rootView.findViewById(R.id.secondtext);
        thirdtext = (TextView) rootView.findViewById(R.id.thirdtext);

        firstAmountView=(TextView) rootView.findViewById(R.id.firstamounttext);
        thirdAmountView=(TextView) rootView.findViewById(R.id.thirdtextamount);
        secondAmountView=(TextView) rootView.findViewById(R.id.secondamounttext);

        noWinnerView=(TextView) rootView.findViewById(R.id.tv_no_winner);


        // Draws a divider between rows, using the black_drawble drawable.
        recycler_showresult.addItemDecoration(new RvDividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.black_drawble)));

        if (appController.isNetworkAvailable()) {

            getWinners();
        } else {
            appController.showToast(getResources().getString(R.string.nointernet), getActivity());
        }

    }


    /**
     * Posts userid and title, then parses each entry of the "questions" array into a
     * QuestionBankInfo in questionList. The title goes into a Hashtable, which rejects null
     * values, so it must be non-null.
     */
    public void getQuestionData(final String title) {
        progressDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://admin.quizhub.example/UserQuiz/getUserQuizDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObj = new JSONObject(response);

                    // The dialog is dismissed only after the root JSON parses; if that parse
                    // fails, the outer catch dismisses it instead.
                    try {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception e) {

                    }

                    // Read before the clear, so a response without "questions" keeps the old list;
                    // an element failing later in the loop leaves the list partly filled and shows
                    // the toast.
                    JSONArray jsonarrayquestion = jsonObj.getJSONArray("questions");

                    questionList.clear();

                    for(int i=0;i<jsonarrayquestion.length();i++) {
                        QuestionBankInfo questionObj = new QuestionBankInfo();
                        JSONObject eachQuestionObj = jsonarrayquestion.getJSONObject(i);
                        questionObj.setAnswerA(eachQuestionObj.getString("ans1"));
                        questionObj.setAnswerB(eachQuestionObj.getString("ans2"));
                        questionObj.setAnswerC(eachQuestionObj.getString("ans3"));
                        questionObj.setAnswerD(eachQuestionObj.getString("ans4"));
                        questionObj.setQuestion(eachQuestionObj.getString("que"));
                        questionObj.setQuestionid(eachQuestionObj.getString("questionid"));
                        questionObj.setRightanswer(eachQuestionObj.getString("CorrectAns"));
                        // A missing or non-boolean "iscorrect" counts as false instead of aborting
                        // the loop.
                        try {
                            questionObj.setCorrect(eachQuestionObj.getBoolean("iscorrect"));

                        } catch (Exception e) {
                            questionObj.setCorrect(false);
                        }
                        // Unlike iscorrect, a missing "useranswer" throws and ends parsing at this
                        // question.
                        questionObj.setUseranswer(eachQuestionObj.getString("useranswer"));
                        questionList.add(questionObj);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    appController.showToast("Server Not Responding",getActivity());
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                appController.showToast("Server Not Responding",getActivity());
                if(progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<>();
                params.put("userid", sessionManager.getUserID());

                params.put("title", title);

                return params;
            }
        };

        strRequest.setShouldCache(false);
        // 50000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = LearnEarn.requestQueue();
        requestQueue.add(strRequest);
    }


    /**
     * On Ok the dialog closes and frame_main is replaced by MyAccountFragment; the transaction is
     * not added to the back stack.
     */
    void showAlertDialog()
    {
       AlertDialog alertDialog=new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage("First Play Quiz.").setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                MyAccountFragment myaccountfragement = new MyAccountFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, myaccountfragement).commit();
            }
        }).create();

        alertDialog.show();
    }
    /**
     * Mode "normal" selects getWinners and any other value selects AllTimeWinners; equals is
     * called on WinnersFragment.mode, so it must be non-null before this runs.
     */
    public void getWinners() {
        String url = WinnersFragment.mode.equals("normal") ? "https://admin.quizhub.example/Payouts/getWinners" : "https://admin.quizhub.example/Payouts/AllTimeWinners";
        progressDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing, so repeated calls don't duplicate rows; if parsing then
                // fails, the list stays empty and the later notify shows an empty list.
                resultList.clear();
                try {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {

                }
                try {

                    JSONObject jsonObj = new JSONObject(response);

                    // The title becomes "Winners/" followed by the "dated" field, or just
                    // "Winners/" when that field is absent.
                    getActivity().setTitle("Winners/"+jsonObj.optString("dated",""));

                    JSONArray jsonarrayresult = jsonObj.getJSONArray("winners");

                    // INVISIBLE rather than GONE keeps the message's layout space when winners
                    // exist.
                    if(jsonarrayresult.length()==0)
                    {
                        noWinnerView.setVisibility(View.VISIBLE);
                    }else {
                        noWinnerView.setVisibility(View.INVISIBLE);
                    }
                    for (int i = 0; i < jsonarrayresult.length(); i++) {

                        JSONObject resultObj = jsonarrayresult.getJSONObject(i);

                        WinnerModel winnerObj = new WinnerModel();

                        winnerObj.setName(resultObj.getString("Name"));
                        // A missing Rank becomes "-1", which falls through to the list branch and
                        // is shown as "--" by the adapter. A non-numeric Rank makes parseInt
                        // throw, ending the loop so later entries are skipped.
                        winnerObj.setRank(resultObj.optString("Rank","-1"));
                        int rank=Integer.parseInt(winnerObj.getRank());
                        winnerObj.setAmount(resultObj.getString("Amount"));
                        winnerObj.setTimetaken(resultObj.getString("TimeTaken"));
                        winnerObj.setImage(resultObj.getString("Image"));


                        // Ranks 1 to 3 go only to the podium views and never into resultList; a
                        // repeated rank overwrites the earlier podium entry.
                        if (rank == 1) {

                            Picasso.with(getActivity()).load("https://admin.quizhub.example/images/" + resultObj.getString("Image")).fit().placeholder(R.drawable.userimage).into(firstimage);
                            firsttext.setText(resultObj.getString("Name"));
                            firstAmountView.setText(getString(R.string.Rs)+" "+ resultObj.getString("Amount"));

                        } else if (rank == 2) {
                            Picasso.with(getActivity()).load("https://admin.quizhub.example/images/" + resultObj.getString("Image")).fit().placeholder(R.drawable.userimage).into(secondimage);
                            secondtext.setText(resultObj.getString("Name"));
                            secondAmountView.setText(getString(R.string.Rs)+" "+ resultObj.getString("Amount"));
                        } else if (rank == 3) {
                            Picasso.with(getActivity()).load("https://admin.quizhub.example/images/" + resultObj.getString("Image")).fit().placeholder(R.drawable.userimage).into(thirdimage);
                            thirdtext.setText(resultObj.getString("Name"));
                            thirdAmountView.setText(getString(R.string.Rs)+" "+ resultObj.getString("Amount"));
                        } else {
                            resultList.add(winnerObj);
                        }
                    }




                    // ad rows: one at the top, one after the tenth entry or at the end of shorter lists
                    WinnerModel topAd = new WinnerModel();
                    // An ad row has only the isAdd flag set; the adapter uses that flag alone to
                    // pick the ad layout.
                    topAd.setAdd(true);

                    resultList.add(0, topAd);

                    // Sizes include the top ad. With 12 list winners, size 13 puts the second ad
                    // at index 10, after nine winners. With 4 to 8 winners, sizes 5 to 9, an ad is
                    // appended. With 0 to 3 winners only the top ad remains, so even an empty
                    // result shows one ad row.
                    if(resultList.size() >=10)
                    {
                        WinnerModel ad = new WinnerModel();
                        ad.setAdd(true);
                        resultList.add(10, ad);
                    }else if(resultList.size() > 4)
                    {
                        WinnerModel ad = new WinnerModel();
                        ad.setAdd(true);
                        resultList.add(ad);
                    }



                } catch (Exception e) {

                    e.printStackTrace();
                }

                // Runs after both successful and failed parsing; the error listener does not
                // notify, so earlier rows stay on screen after a network error.
                show_result_adapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                appController.showToast("Server Not Responding",getActivity());
                if(progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<>();
                // The only parameter sent is type "Free"; the same parameter is used for both
                // URLs.
                params.put("type", "Free");
                return params;
            }
        };

        strRequest.setShouldCache(false);
        strRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The app's one pinned queue, using a HurlStack built on SecureSocket.pinnedSSLSocketFactory().
        RequestQueue requestQueue = LearnEarn.pinnedRequestQueue();
        requestQueue.add(strRequest);

    }



    /**
     * Maps a rank to a fixed amount string, for example 1 gives "500", 75 gives "45" and 150 gives
     * "40"; ranks outside 1 to 200 leave the amount unchanged.
     */
    public void setAmmount(int rank,WinnerModel winnerObj)
    {

        if(rank == 1)
        {
            winnerObj.setAmount("500");
        }else if(rank == 2)
        {
            winnerObj.setAmount("250");
        }else if(rank == 3)
        {
            winnerObj.setAmount("150");
        }else if(rank >=4 && rank<=50)
        {
            winnerObj.setAmount("50");
        }else if(rank >=51 && rank<=100)
        {
            winnerObj.setAmount("45");
        }else if(rank >=101 && rank<=200)
        {
            winnerObj.setAmount("40");
        }

    }

    public void setAdapter() {
    }


    /**
     * Holds a reference to the fragment's resultList, not a copy, so every change there is visible
     * after notifyDataSetChanged.
     */
    class Show_Result_Adapter extends RecyclerView.Adapter<Show_Result_Adapter.Show_Result_Holder> {

        ArrayList<WinnerModel> winners;

        public Show_Result_Adapter(ArrayList<WinnerModel> winners) {

            this.winners = winners;
        }

        @Override
        public Show_Result_Holder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view;
            // View type 0 is a winner row (winners2) and anything else is an ad row (item_add),
            // matching getItemViewType.
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.winners2, parent, false);

                return new Show_Result_Holder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add, parent, false);
                return new Show_Result_Holder(view);
            }

        }


        @Override
        public void onBindViewHolder(Show_Result_Holder holder, int position) {

            // A new ad request is built on every bind, so a recycled ad row reloads its ad each
            // time it scrolls back into view.
            if (winners.get(position).isAdd()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                holder.adView.loadAd(adRequest);
            } else {
                try {
                    WinnerModel winner = winners.get(position);

                    holder.txtname.setText(winner.getName());
                    // "-1" is the placeholder rank set by getWinners when the server omits Rank.
                    holder.txtrank.setText(winner.getRank().equals("-1") ? "--":winner.getRank());
                    holder.txttimetaken.setText(winner.getTimetaken());
                    // The amount and image are checked for null separately, so a row can show a
                    // name and rank without an amount or picture.
                    if (winner.getAmount() != null) {
                        holder.amount.setText(getString(R.string.Rs)+" " + winner.getAmount());
                    }
                    if (winner.getImage() != null) {
                        // Disk and memory caching are both disabled, so the picture is fetched
                        // again on every bind. The userimage drawable is shown while loading and
                        // on failure, and the image is cropped to a circle.
                        RequestOptions options = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .placeholder(R.drawable.userimage)
                                .error(R.drawable.userimage)
                                .circleCrop();

                        Glide.with(getContext())
                                .load("https://admin.quizhub.example/images/" + winner.getImage())
                                .apply(options)
                                .into(holder.userimage);
                    }


                } catch (Exception e) {
                }

            }
        }

        @Override
        public int getItemCount() {

            return winners.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Must agree with onBindViewHolder, which uses the same isAdd flag to decide how the
            // row is bound.
            if (winners.get(position).isAdd()) {
                return 1;
            } else {
                return 0;
            }

        }

        class Show_Result_Holder extends RecyclerView.ViewHolder {
            /**
             * One holder type serves both layouts; findViewById returns null for ids missing from
             * the inflated layout, so some of these fields are null depending on the row type.
             */
            TextView txtname, txttimetaken,txtrank,amount;
            CircleImageView userimage;
            AdView adView;



            public Show_Result_Holder(View view) {
                super(view);

                txtname = (TextView) view.findViewById(R.id.txtname);
                txtrank = (TextView) view.findViewById(R.id.txtrank);
                amount= (TextView) view.findViewById(R.id.txtamount);
                txttimetaken = (TextView) view.findViewById(R.id.txttimetaken);
                userimage = (CircleImageView) view.findViewById(R.id.userimage);


                adView = (AdView) view.findViewById(R.id.adView);
                // adView is null for layouts without an ad view, so the listener is attached only
                // in rows that have one.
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
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            // Logs the error code that the ads library passes to onAdFailedToLoad;
                            // the row stays in place without an ad.
                            Log.d("TAG", "failed to load add:" + i);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }
                    });

                }

            }
        }


    }


}
