/*
 * Shows the winners of a bonanza event. It posts the session's bonanza title to the winners
 * endpoint, puts ranks 1 to 3 into three podium views, and lists everyone else in a RecyclerView
 * with ad rows mixed in. onCreate must set the loading indicator and SessionManager before initUI,
 * because initUI starts the request that shows progress and reads the title. Parsing rebuilds
 * resultList in place and then notifies the adapter that holds it. openBonanzaGame replaces this
 * screen with BonanzaGameActivity.
 */
package talents.learnearn.Bonanza;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import talents.learnearn.LearnEarn;
import talents.learnearn.Modules.QuestionBankInfo;
import talents.learnearn.Modules.WinnerModel;
import talents.learnearn.R;
import talents.learnearn.Server.SecureSocket;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.RvDividerItemDecoration;
import talents.learnearn.Util.SessionManager;

public class BonanzaWinnerDialog extends AppCompatActivity implements BonanzaPurchaseInterFace {

    CircleImageView firstimage, secondimage, thirdimage;
    TextView firsttext, secondtext, thirdtext, firstAmountView, thirdAmountView, secondAmountView;
    RecyclerView recycler_showresult;
    RecyclerView.LayoutManager layoutManager;
    /**
     * The adapter keeps this same list instance, so getWinners changes it in place and calls
     * notifyDataSetChanged instead of assigning a new list.
     */
    ArrayList<WinnerModel> resultList = new ArrayList<>();
    Show_Result_Adapter show_result_adapter;
    SessionManager sessionManager;
    AppController appController;
    String mode = "";
    TextView noWinnerView;
    Button button;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    /**
     * Being static, this list is shared by all instances and outlives the activity.
     */
    public static ArrayList<QuestionBankInfo> questionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_bonanza_winners);
        avLoadingIndicatorView = findViewById(R.id.avl_view);
        avLoadingIndicatorView.hide();
        sessionManager = new SessionManager(this);
        // initUI may call getWinners at once, which needs avLoadingIndicatorView for showProgress
        // and sessionManager for the title parameter, so both are set before it.
        initUI();
        MobileAds.initialize(this,getString(R.string.add_mob_id));

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    void initUI() {
        appController = new AppController(this);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Sunday Bonanza Winners");
        toolbar.setNavigationIcon(R.drawable.ic_action_clear_white);
        // The navigation icon closes the screen, with slide_up and slide_down as the exit
        // animation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });
        recycler_showresult = findViewById(R.id.recycler_showresult);
        // The adapter is created over the still-empty resultList, and rows appear only after
        // getWinners fills it.
        show_result_adapter = new Show_Result_Adapter(resultList);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_showresult.setLayoutManager(layoutManager);
        recycler_showresult.setHasFixedSize(true);
        recycler_showresult.setAdapter(show_result_adapter);
        show_result_adapter.notifyDataSetChanged();
        firstimage = findViewById(R.id.firstimage);
        secondimage = findViewById(R.id.secondimage);
        thirdimage = findViewById(R.id.thirdimage);
        firsttext = findViewById(R.id.firsttext);
        secondtext = findViewById(R.id.secondtext);
        thirdtext = findViewById(R.id.thirdtext);
        firstAmountView = findViewById(R.id.firstamounttext);
        thirdAmountView = findViewById(R.id.thirdtextamount);
        secondAmountView = findViewById(R.id.secondamounttext);
        noWinnerView = findViewById(R.id.tv_no_winner);
        recycler_showresult.addItemDecoration(new RvDividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.black_drawble)));
        // Without a network no request is sent, so the list and podium stay empty and only a toast
        // is shown.
        if (appController.isNetworkAvailable()) {
            getWinners();
        } else {
            appController.showToast(getResources().getString(R.string.nointernet), this);
        }


    }

    @Override
    public void showProgress() {
        avLoadingIndicatorView.show();
    }

    @Override
    public void hideProgress() {
        avLoadingIndicatorView.hide();
    }

    @Override
    public void showMesssage(String message) {

    }

    @Override
    public void openBonanzaGame() {
        // Finishing before starting BonanzaGameActivity means Back from the game does not return
        // here.
        finish();
        startActivity(new Intent(this, BonanzaGameActivity.class));
    }


    /**
     * Two row types: view type 1 is for WinnerModel entries flagged isAdd, inflated from item_add
     * with an AdView; type 0 is for winners, inflated from winners2.
     */
    class Show_Result_Adapter extends RecyclerView.Adapter<Show_Result_Adapter.Show_Result_Holder> {
        ArrayList<WinnerModel> winnerList;

        public Show_Result_Adapter(ArrayList<WinnerModel> winnerList) {
            this.winnerList = winnerList;
        }

        @Override
        public Show_Result_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.winners2, parent, false);
                return new Show_Result_Holder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add, parent, false);
                return new Show_Result_Holder(v);
            }
        }

        @Override
        public void onBindViewHolder(Show_Result_Holder holder, final int position) {
            // An ad row requests a fresh banner on every bind, including rebinds after scrolling,
            // and skips the winner fields.
            if (winnerList.get(position).isAdd()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                holder.adView.loadAd(adRequest);
                return;
            } else
                try {
                    // Any exception while filling a winner row is swallowed, and the rest of that
                    // row keeps its previous content.
                    WinnerModel result = winnerList.get(position);
                    holder.txtname.setText(result.getName());
                    // Rank "-1", which getWinners stores when the response has no Rank, is shown
                    // as "--".
                    holder.txtrank.setText(result.getRank().equals("-1") ? "--" : result.getRank());
                    holder.txttimetaken.setText(result.getTimetaken());
                    // A null amount leaves the text untouched and exactly "0.0" clears it; any
                    // other value, such as "250", is shown after the R.string.Rs text and a space.
                    if (result.getAmount() != null)
                        if (!result.getAmount().equals("0.0")) {
                            holder.amount.setText(getString(R.string.Rs) + " " + result.getAmount());
                        } else {
                            holder.amount.setText("");
                        }
                    // Image holds a file name appended to the images base path; Glide skips both
                    // caches, uses userimage as placeholder and on error, and crops to a circle.
                    if (result.getImage() != null) {
                        RequestOptions requestOptions = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .placeholder(R.drawable.userimage)
                                .error(R.drawable.userimage)
                                .circleCrop();
                        Glide.with(BonanzaWinnerDialog.this).load("https://admin.quizapp.example/images/" + result.getImage()).apply(requestOptions).into(holder.userimage);
                    }
                } catch (Exception e) {
                }
        }

        @Override
        public int getItemViewType(int position) {
            // Ad placeholders are the only rows typed 1, and onCreateViewHolder relies on this to
            // choose item_add.
            if (winnerList.get(position).isAdd())
                return 1;
            return 0;
        }

        @Override
        public int getItemCount() {
            return winnerList.size();
        }

        class Show_Result_Holder extends RecyclerView.ViewHolder {
            TextView txtname;
            TextView txtrank;
            TextView amount;
            TextView txttimetaken;
            CircleImageView userimage;
            AdView adView;

            public Show_Result_Holder(View itemView) {
                super(itemView);
                txtname = itemView.findViewById(R.id.txtname);
                txtrank = itemView.findViewById(R.id.txtrank);
                amount = itemView.findViewById(R.id.txtamount);
                txttimetaken = itemView.findViewById(R.id.txttimetaken);
                userimage = itemView.findViewById(R.id.userimage);
                adView = itemView.findViewById(R.id.adView);
                // Only layouts that contain an adView get this listener, which just logs open,
                // close and load events.
                if (adView != null) {
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.d("ADD", "onAdLoaded: addclosed");
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            Log.d("ADD", "onAdLoaded: addopened");
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.d("ADD", "onAdLoaded: addloaded");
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


    /**
     * Shows progress and POSTs the stored bonanza title. On success it clears and rebuilds
     * resultList and fills the podium; on failure it toasts and hides progress.
     */
    public void getWinners() {
        showProgress();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://admin.quizapp.example/Events/getEventWinners", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing first keeps a repeated fetch from duplicating rows.
                resultList.clear();
                try {
                    // hideProgress is guarded so that an exception here cannot skip the parsing
                    // below.
                    hideProgress();
                } catch (Exception ignored) {
                }
                try {
                    JSONObject responseObject = new JSONObject(response);
                    JSONArray winners = responseObject.getJSONArray("winners");
                    // With an empty winners array the no-winner label is shown, and the list ends
                    // up holding only the leading ad row.
                    if (winners.length() == 0) {
                        noWinnerView.setVisibility(View.VISIBLE);
                    } else {
                        noWinnerView.setVisibility(View.INVISIBLE);

                    }
                    for (int i = 0; i < winners.length(); i++) {
                        JSONObject winnerObj = winners.getJSONObject(i);
                        WinnerModel result = new WinnerModel();
                        result.setName(winnerObj.getString("Name"));
                        // A missing Rank becomes "-1". A non-numeric rank, or a missing Name,
                        // Amount, TimeTaken or Image, throws into the outer catch. That ends the
                        // loop and skips ad insertion, but notifyDataSetChanged still runs.
                        result.setRank(winnerObj.optString("Rank", "-1"));
                        int rank = Integer.parseInt(result.getRank());
                        result.setAmount(winnerObj.getString("Amount"));
                        result.setTimetaken(winnerObj.getString("TimeTaken"));
                        result.setImage((winnerObj.getString("Image")));

                        // Ranks 1 to 3 fill the podium views instead of the list; every other
                        // rank, including -1, is added to resultList in response order.
                        if (rank == 1) {
                            Picasso.with(BonanzaWinnerDialog.this).load("https://admin.quizapp.example/images/" + winnerObj.getString("Image")).fit().placeholder(R.drawable.userimage).into(firstimage);
                            firsttext.setText(winnerObj.getString("Name"));
                            // Podium amount text is set only when Amount is present and not "0.0";
                            // otherwise the view keeps its previous text.
                            if (!winnerObj.optString("Amount", "0.0").equals("0.0")) {
                                firstAmountView.setText(getString(R.string.Rs) + " " + winnerObj.getString("Amount"));
                            }
                        } else if (rank == 2) {
                            Picasso.with(BonanzaWinnerDialog.this).load("https://admin.quizapp.example/images/" + winnerObj.getString("Image")).fit().placeholder(R.drawable.userimage).into(secondimage);
                            secondtext.setText(winnerObj.getString("Name"));
                            if (!winnerObj.optString("Amount", "0.0").equals("0.0")) {
                                secondAmountView.setText(getString(R.string.Rs) + " " + winnerObj.getString("Amount"));
                            }
                        } else if (rank == 3) {
                            Picasso.with(BonanzaWinnerDialog.this).load("https://admin.quizapp.example/images/" + winnerObj.getString("Image")).fit().placeholder(R.drawable.userimage).into(thirdimage);
                            thirdtext.setText(winnerObj.getString("Name"));
                            if (!winnerObj.optString("Amount", "0.0").equals("0.0")) {
                                thirdAmountView.setText(getString(R.string.Rs) + " " + winnerObj.getString("Amount"));
                            }
                        } else
                            resultList.add(result);
                    }
                    // One ad always goes at index 0. If the list then has 10 or more rows, a
                    // second ad goes at index 10; if it has more than 4, one is appended at the
                    // end. Examples: 12 listed winners make 13 rows, and an ad then lands after
                    // the ninth winner, giving 14. 5 winners make 6 rows plus a trailing ad. 3
                    // winners make 4 rows and get no second ad.
                    WinnerModel model = new WinnerModel();
                    model.setAdd(true);
                    resultList.add(0, model);
                    if (resultList.size() >= 10) {
                        model = new WinnerModel();
                        model.setAdd(true);
                        resultList.add(10, model);
                    } else if (resultList.size() > 4) {
                        model = new WinnerModel();
                        model.setAdd(true);
                        resultList.add(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                show_result_adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure leaves resultList and the podium views as they were.
                appController.showToast("Server Not Responding", BonanzaWinnerDialog.this);
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The POST body carries one field, "title", from SessionManager; a Hashtable
                // throws on a null value, so the stored title must be non-null.
                Map<String, String> params = new Hashtable<>();
                params.put("title", sessionManager.getBonanzaTitle());
                return params;
            }
        };
        // Responses bypass Volley's cache, and the 50000 ms timeout keeps Volley's default retry
        // count and backoff multiplier.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The app's one pinned queue, whose HurlStack uses the socket factory from SecureSocket.
        RequestQueue requestQueue = LearnEarn.pinnedRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Maps a rank to a fixed amount string: 1 gives "500", 2 "250", 3 "150", 4–50 "50", 51–100
     * "45" and 101–200 "40". Any other rank, such as 0 or 201, leaves the model's amount
     * unchanged.
     */
    public void setAmmount(int rank, WinnerModel model) {
        if (rank == 1) {
            model.setAmount("500");
        } else if (rank == 2) {
            model.setAmount("250");
        } else if (rank == 3) {
            model.setAmount("150");
        } else if (rank >= 4 && rank <= 50) {
            model.setAmount("50");
        } else if (rank >= 51 && rank <= 100) {
            model.setAmount("45");
        } else if (rank >= 101 && rank <= 200) {
            model.setAmount("40");
        }
    }

    public void setAdapter() {

    }
}
