/*
 * Loads a list of frequently asked questions from the server and shows them in a numbered list,
 * where tapping a row opens a dialog with the full answer. onCreate checks connectivity and starts
 * getFaqData. That request's listener fills questionList from the JSON reply and only then calls
 * initUI. initUI attaches the adapter and the tap handler, and both read questionList. The list is
 * therefore built only after a reply arrives, and it is never built when the device is offline.
 */
package talents.learnearn.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import talents.learnearn.Fragment.MyAccountFragment;
import talents.learnearn.Interface.RecyclerTouchListener;
import talents.learnearn.LearnEarn;
import talents.learnearn.Modules.FaqModel;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;
import talents.learnearn.expandable.CustomAdapter;
import talents.learnearn.expandable.GroupInfo;

public class FAQActivity extends AppCompatActivity {


    RecyclerView recycler_showresult;
    Show_Result_Adapter show_result_adapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Stays null until the first FAQ reply is handled. The adapter and the tap handler index into
     * it, so they are attached only from the response listener, after it has been assigned.
     */
    ArrayList<FaqModel> questionList;
    private LinkedHashMap<String, GroupInfo> subjects = new LinkedHashMap<>();
    private ArrayList<GroupInfo> groupList = new ArrayList<>();
    private CustomAdapter listAdapter;
    private ExpandableListView simpleExpandableListView;
    AppController appController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setTitle("FAQ");
        // Created before the connectivity check, because both isNetworkAvailable and showToast are
        // called through this instance.
        appController=new AppController(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When offline, only a toast appears. initUI is never reached, so the screen stays without
        // a list.
        if(appController.isNetworkAvailable()){
            getFaqData();
        }else {
            appController.showToast(getResources().getString(R.string.nointernet), getApplicationContext());
        }

    }

    /**
     * Builds the vertical RecyclerView over questionList and registers a touch listener that opens
     * a detail dialog for the tapped row. It must run after questionList is set, because
     * getItemCount and onBindViewHolder dereference it.
     */
    void initUI() {
        show_result_adapter = new Show_Result_Adapter();
        recycler_showresult = (RecyclerView) findViewById(R.id.recycler_showresult);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        /**
         * Setting Adapter
         */
        recycler_showresult.setLayoutManager(layoutManager);
        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // content changes do not force a re-measure of the view itself.
        recycler_showresult.setHasFixedSize(true);
        recycler_showresult.setAdapter(show_result_adapter);
        // The adapter is fresh here, so this only prompts a full bind of the rows already in
        // questionList.
        show_result_adapter.notifyDataSetChanged();

        /**
         * On Click Event
         */
        recycler_showresult.addOnItemTouchListener(new RecyclerTouchListener(this, recycler_showresult, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A new dialog is built on every tap. It shows the tapped FAQ's question and
                // answer.
                final Dialog dialog = new Dialog(FAQActivity.this);
                dialog.setTitle(R.string.app_name);
                dialog.setContentView(R.layout.faq_dialog);
                // Back presses and outside touches do not close it; only btn_ok dismisses it.
                dialog.setCancelable(false);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.show();
                // The copied attributes with MATCH_PARENT width are applied after show(), so the
                // dialog window spans the screen width instead of keeping its default width.
                dialog.getWindow().setAttributes(lp);

                TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);
                TextView txtQuestion = (TextView) dialog.findViewById(R.id.txtQuestion);
                TextView txtUseranswer = (TextView) dialog.findViewById(R.id.txtUseranswer);

                // The touch position uses the same index as onBindViewHolder, so the dialog shows
                // the row that was tapped.
                FaqModel info = questionList.get(position);
                txtQuestion.setText(info.getQuestion());
                txtUseranswer.setText((info.getResponse()));


                btn_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onLongClick(View view, int position) {


            }
        }));

    }


    /**
     * POSTs to the FAQ endpoint without cache, through the shared request queue. The reply is
     * expected to be a JSON array of objects with Title and Description strings.
     */
    public void getFaqData() {

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/Faqs/getAllFaq", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A new list is created for each reply, so a repeated call replaces the old
                // entries instead of appending to them.
                questionList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject obj = jsonArray.getJSONObject(k);
                        FaqModel info = new FaqModel();
                        // getString throws if a key is missing. The catch then ends parsing, and
                        // questionList keeps the entries added before the failing object.
                        info.setQuestion(obj.getString("Title"));
                        info.setResponse(obj.getString("Description"));
                        questionList.add(info);

                    }


                } catch (Exception e) {
                }
                // Outside the try, so the list is built even when parsing stops early. It then
                // holds whatever entries were parsed, possibly none.
                initUI();

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }) {


        };

        strReq.setShouldCache(false);
        // Sets a 50000 ms timeout with Volley's default retry count and backoff multiplier. With
        // the defaults of one retry and a multiplier of 1, the retry waits 100000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        LearnEarn.requestQueue().add(strReq);
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on the back key and still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // The action bar Up arrow is routed to onBackPressed, which finishes the activity.
            // Returning true marks the item as handled.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class Show_Result_Adapter extends RecyclerView.Adapter<Show_Result_Adapter.Show_Result_Holder> {
        @Override
        public Show_Result_Holder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_layout, parent, false);
            return new Show_Result_Holder(itemView);
        }

        @Override
        public void onBindViewHolder(Show_Result_Holder holder, int position) {
            FaqModel info = questionList.get(position);
            // Rows are numbered from 1. For example, position 0 with question "How to join?" shows
            // "1. How to join?".
            holder.txt_question.setText((position+1)+". "+info.getQuestion());


        }

        @Override
        public int getItemCount() {
            return questionList.size();
        }

        class Show_Result_Holder extends RecyclerView.ViewHolder {
            ImageView img_onlinedot;
            TextView txt_timing, txt_question, txt_answer;

            public Show_Result_Holder(View itemView) {
                super(itemView);
                img_onlinedot = (ImageView) itemView.findViewById(R.id.img_onlinedot);

                // The question text goes into the layout's txtname view.
                txt_question = (TextView) itemView.findViewById(R.id.txtname);

            }
        }
    }



    /**
     * Shows a non-list message whose Ok button dismisses it and then replaces the contents of
     * R.id.frame_main with a new MyAccountFragment. That view id must exist in the current layout
     * for the transaction to find its container.
     */
    void showAlertDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.app_name)
                .setMessage("No Result is here.")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        MyAccountFragment fragment=new MyAccountFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame_main,fragment).commit();
                    }
                });
        // Create the AlertDialog object and show it
        dialog.create().show();
    }

}
