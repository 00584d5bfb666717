/*
 * Fetches the "Pro" winners list from the server and displays it. Ranks 1 to 3 go to three podium
 * views, and every other entry goes into a RecyclerView with ad rows mixed in. onCreateView builds
 * the helpers, then initUI wires the views and calls getWinners when online. getWinners POSTs to
 * one of two endpoints chosen by WinnersFragment.mode and rebuilds resultList in the response.
 * resultList is the same instance the adapter holds, so the fragment edits it in place and then
 * calls notifyDataSetChanged. The progress dialog is shown before the request and dismissed on
 * both the success and error paths.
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import talents.learnearn.Server.SecureSocket;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.RvDividerItemDecoration;
import talents.learnearn.Util.SessionManager;

public class ProFragment extends Fragment {
    /**
     * Static, so one list is shared by every ProFragment instance for the whole process.
     */
    public static ArrayList<QuestionBankInfo> questionList = new ArrayList<>();
    /**
     * Rows for the RecyclerView. The adapter keeps this exact instance, so it is only cleared and
     * added to, never reassigned. As an instance field it keeps its rows when the view is rebuilt,
     * and the new adapter shows them again.
     */
    ArrayList<WinnerModel> resultList = new ArrayList<>();
    RecyclerView recycler_showresult;
    RecyclerView.LayoutManager layoutManager;
    Show_Result_Adapter show_result_adapter;
    CircleImageView firstimage, secondimage, thirdimage;
    TextView firsttext, secondtext, thirdtext;

    SessionManager sessionManager;
    View rootView;
    AppController appController;
    Dialog progressDialog;
    Button button;

    TextView firstAmountView, secondAmountView, thirdAmountView, noWinnerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_free, container, false);
        sessionManager = new SessionManager(getActivity());
        appController = new AppController(getActivity());
        progressDialog = appController.initProgressDialog(getActivity());
        initUI(rootView);
        return rootView;
    }

    void initUI(View view) {
        recycler_showresult = (RecyclerView) view.findViewById(R.id.recycler_showresult);
        firstimage = (CircleImageView) view.findViewById(R.id.firstimage);
        secondimage = (CircleImageView) view.findViewById(R.id.secondimage);
        thirdimage = (CircleImageView) view.findViewById(R.id.thirdimage);
        firsttext = (TextView) view.findViewById(R.id.firsttext);
        secondtext = (TextView) view.findViewById(R.id.secondtext);
        thirdtext = (TextView) view.findViewById(R.id.thirdtext);
        firstAmountView = (TextView) view.findViewById(R.id.firstamounttext);
        thirdAmountView = (TextView) view.findViewById(R.id.thirdtextamount);
        secondAmountView = (TextView) view.findViewById(R.id.secondamounttext);
        noWinnerView = (TextView) view.findViewById(R.id.tv_no_winner);

        // The adapter shares resultList by reference, so any rows already in it appear
        // immediately.
        show_result_adapter = new Show_Result_Adapter(resultList);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler_showresult.setLayoutManager(layoutManager);
        recycler_showresult.setHasFixedSize(true);
        recycler_showresult.setAdapter(show_result_adapter);
        show_result_adapter.notifyDataSetChanged();
        // Divider drawn between list rows from the black_drawble drawable.
        recycler_showresult.addItemDecoration(new RvDividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.black_drawble)));

        if (appController.isNetworkAvailable()) {
            // Offline, no request is sent and the list keeps whatever resultList already holds.
            getWinners();
        } else {
            appController.showToast(getResources().getString(R.string.nointernet), getActivity());
        }
    }

    /**
     * Shows the progress dialog and POSTs type=Pro to the winners endpoint with a 50 s timeout and
     * no caching. The response listener fills the podium and resultList; the error listener only
     * shows a toast and hides the dialog.
     */
    public void getWinners() {
        String url = null;
        // "normal" selects the current winners endpoint, and any other value selects the all-time
        // endpoint. mode has to be non-null here, because equals is called on it.
        if (WinnersFragment.mode.equals("normal")) {
            url = "https://admin.quizportal.example/Payouts/getWinners";
        } else {
            url = "https://admin.quizportal.example/Payouts/AllTimeWinners";
        }
        int timeout = 50000; // 50 seconds
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing first means a repeated call replaces the rows instead of appending to
                // them. A later parse failure therefore leaves only the rows added before the
                // failure.
                resultList.clear();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(response);
                    // The title becomes "Winners/" followed by the "dated" field, or just
                    // "Winners/" when that field is missing.
                    getActivity().setTitle("Winners/" + object.optString("dated", ""));
                    // getJSONArray throws when "winners" is absent. The catch then skips
                    // everything below, including the ad rows and the no-winner toggle.
                    JSONArray winners = object.getJSONArray("winners");
                    if (winners.length() == 0) {
                        noWinnerView.setVisibility(View.VISIBLE);
                    } else {
                        noWinnerView.setVisibility(View.INVISIBLE);
                    }
                    for (int i = 0; i < winners.length(); i++) {
                        JSONObject w = winners.getJSONObject(i);
                        WinnerModel winnerModel = new WinnerModel();
                        winnerModel.setName(w.getString("Name"));
                        // A missing Rank falls back to "-1". That parses to -1, so the entry lands
                        // in the list, and the adapter shows it as "--". A non-numeric Rank makes
                        // parseInt throw, which ends the loop in the catch.
                        winnerModel.setRank(w.optString("Rank", "-1"));
                        int rank = Integer.parseInt(winnerModel.getRank());
                        // getString throws on a missing Amount, TimeTaken or Image, which also
                        // stops parsing at this entry.
                        winnerModel.setAmount(w.getString("Amount"));
                        winnerModel.setTimetaken(w.getString("TimeTaken"));
                        winnerModel.setImage(w.getString("Image"));
                        // Ranks 1 to 3 fill the podium views and are never added to resultList. If
                        // two entries share a rank, the later one overwrites the earlier one.
                        if (rank == 1) {
                            // Both the disk and memory caches are skipped, so the picture is
                            // fetched again each time. userimage is used while loading and on
                            // failure, and the result is cropped to a circle.
                            RequestOptions options = new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .placeholder(R.drawable.userimage).
                                            error(R.drawable.userimage)
                                    .circleCrop();
                            Glide.with(getContext()).load("https://admin.quizportal.example/images/" + winnerModel.getImage()).apply(options).into(firstimage);
                            firsttext.setText(w.getString("Name"));
                            firstAmountView.setText(getString(R.string.Rs) + " " + w.getString("Amount"));
                        } else if (rank == 2) {
                            RequestOptions options = new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .placeholder(R.drawable.userimage).
                                            error(R.drawable.userimage)
                                    .circleCrop();
                            Glide.with(getContext()).load("https://admin.quizportal.example/images/" + winnerModel.getImage()).apply(options).into(secondimage);
                            secondtext.setText(w.getString("Name"));
                            secondAmountView.setText(getString(R.string.Rs) + " " + w.getString("Amount"));
                        } else if (rank == 3) {
                            RequestOptions options = new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .placeholder(R.drawable.userimage).
                                            error(R.drawable.userimage)
                                    .circleCrop();
                            Glide.with(getContext()).load("https://admin.quizportal.example/images/" + winnerModel.getImage()).apply(options).into(thirdimage);
                            thirdtext.setText(w.getString("Name"));
                            thirdAmountView.setText(getString(R.string.Rs) + " " + w.getString("Amount"));
                        } else {
                            resultList.add(winnerModel);
                        }
                    }
                    // An ad row always goes first. After that, with at least 10 rows (9 or more
                    // listed winners), a second ad is inserted at index 10, after nine winner
                    // rows. With 5 to 9 rows (4 to 8 winners), it is appended at the end. Example:
                    // 5 winners give 6 rows after the top ad, and 6 > 4, so the order becomes ad,
                    // five winners, ad. With 3 or fewer winners there is only the top ad.
                    WinnerModel topAd = new WinnerModel();
                    topAd.setAdd(true);
                    resultList.add(0, topAd);
                    if (resultList.size() >= 10) {
                        WinnerModel ad = new WinnerModel();
                        ad.setAdd(true);
                        resultList.add(10, ad);
                    } else if (resultList.size() > 4) {
                        WinnerModel ad = new WinnerModel();
                        ad.setAdd(true);
                        resultList.add(ad);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even after an exception, so the list as left by clear and any partial
                // parsing is shown.
                show_result_adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list is not cleared on error, so rows from an earlier successful call stay
                // visible.
                appController.showToast("Server Not Responding", getActivity());
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new Hashtable<String, String>();
                map.put("type", "Pro");
                return map;
            }
        };
        // Caching off, so every call reaches the server instead of reusing a stored response.
        stringRequest.setShouldCache(false);
        RetryPolicy policy = new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // The app's one pinned queue. Its HTTPS connections use the socket factory from
        // SecureSocket.pinnedSSLSocketFactory().
        RequestQueue requestQueue = LearnEarn.pinnedRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Shows a one-button message dialog. Its Ok button closes the dialog and replaces the content
     * of frame_main with MyAccountFragment, without adding to the back stack.
     */
    void showAlertDialog() {
        AlertDialog alertDialog = new AlertDialog.
                Builder(getActivity()).setTitle(R.string.app_name).setMessage("First Play Quiz.").setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                MyAccountFragment fragment = new MyAccountFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_main, fragment)
                        .commit();
            }
        }).create();
        alertDialog.show();

    }

    public void setAdapter() {
    }

    /**
     * Sets fixed amount strings by rank: 1 gives 1500, 2 gives 1200, 3 gives 900, 4 to 25 give
     * 150, 26 to 50 give 80, 51 to 100 give 70, and 101 to 150 give 60. Example: rank 30 gets
     * "80". Any rank outside 1 to 150, such as -1 or 151, leaves the amount unchanged.
     */
    public void setAmmount(int rank, WinnerModel winnerModel) {
        if (rank == 1) {
            winnerModel.setAmount("1500");
        } else if (rank == 2) {
            winnerModel.setAmount("1200");
        } else if (rank == 3) {
            winnerModel.setAmount("900");
        } else if (rank >= 4 && rank <= 25) {
            winnerModel.setAmount("150");
        } else if (rank >= 26 && rank <= 50) {
            winnerModel.setAmount("80");
        } else if (rank >= 51 && rank <= 100) {
            winnerModel.setAmount("70");
        } else if (rank >= 101 && rank <= 150) {
            winnerModel.setAmount("60");
        }
    }

    /**
     * Draws resultList with two row kinds. Type 0 is a winner row from the winners2 layout, and
     * type 1 is an ad row from item_add. getItemViewType picks the type from isAdd, and
     * onCreateViewHolder inflates the matching layout.
     */
    class Show_Result_Adapter extends RecyclerView.Adapter<Show_Result_Adapter.Show_Result_Holder> {
        ArrayList<WinnerModel> winners;

        public Show_Result_Adapter(ArrayList<WinnerModel> winners) {
            this.winners = winners;
        }

        @Override
        public Show_Result_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than 0 inflates the ad layout.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.winners2, parent, false);
                return new Show_Result_Holder(view);
            } else {
                return new Show_Result_Holder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_add, parent, false));
            }
        }

        @Override
        public int getItemViewType(int position) {
            WinnerModel winnerModel = winners.get(position);
            if (winnerModel.isAdd()) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(Show_Result_Holder holder, int position) {

            // A new AdRequest is built on every bind, so an ad row loads a fresh ad each time it
            // is bound again after scrolling. This depends on item_add containing the adView id,
            // because the holder field is null otherwise.
            if (winners.get(position).isAdd()) {
                final AdRequest adRequest = new AdRequest.Builder().build();
                holder.adView.loadAd(adRequest);
            } else {

                try {
                    // The row is read at the bound position. If reading it throws, the empty catch
                    // leaves the holder showing its earlier content.
                    final WinnerModel winnerModel = winners.get(position);
                    holder.txt_name.setText(winnerModel.getName());
                    // A rank of "-1", the parser's fallback for a missing Rank, is shown as "--".
                    holder.rank.setText(winnerModel.getRank().equals("-1") ? "--" : winnerModel.getRank());
                    holder.txt_timetaken.setText(winnerModel.getTimetaken());
                    // When amount or image is null, that view is not reset, so a reused holder
                    // keeps the value from the row it showed before.
                    if (winnerModel.getAmount() != null) {
                        holder.txt_amount.setText(getString(R.string.Rs) + " " + winnerModel.getAmount());
                    }
                    if (winnerModel.getImage() != null) {
                        RequestOptions options = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .placeholder(R.drawable.userimage).
                                        error(R.drawable.userimage)
                                .circleCrop();

                        Glide.with(getContext()).load("https://admin.quizportal.example/images/" + winnerModel.getImage()).apply(options).into(holder.circleImageView);
                    }
                } catch (Exception ignored) {

                }
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the ad rows, because they are entries in the same list.
            return winners.size();
        }

        /**
         * Used for both row kinds. findViewById returns null for ids the inflated layout does not
         * have, so in winner rows adView is null, and in ad rows the text and image fields may be.
         */
        class Show_Result_Holder extends RecyclerView.ViewHolder {
            TextView txt_result, txt_timetaken, txt_name, txt_amount;
            CircleImageView circleImageView;
            TextView rank;
            AdView adView;

            public Show_Result_Holder(View view) {
                super(view);
                txt_timetaken = (TextView) view.findViewById(R.id.txttimetaken);
                txt_name = (TextView) view.findViewById(R.id.txtname);
                txt_amount = (TextView) view.findViewById(R.id.txtamount);
                circleImageView = (CircleImageView) view.findViewById(R.id.userimage);
                rank = (TextView) view.findViewById(R.id.txtrank);
                adView = (AdView) view.findViewById(R.id.adView);
                // The listener is attached only when the layout has an AdView, that is, for ad
                // rows.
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
                            // Logs the ad failure code under the tag "TAG"; the row stays empty.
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
