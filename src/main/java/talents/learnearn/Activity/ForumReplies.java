/*
 * Shows one forum thread's question and category from the launching intent, fetches that thread's
 * replies with a Volley POST and lists them in a RecyclerView, and lets the user post a new reply
 * through a dialog. onCreate reads the intent extras, queues getReplies, and then builds the
 * adapter over resultList. Volley delivers responses on the main thread after onCreate returns, so
 * the adapter already exists when the response listener fills resultList and notifies it. The
 * adapter holds the same list object as the activity, so parsed replies appear without copying.
 * Posting goes through saveReply, which sends the text, thread id and session user id, and shows
 * only a toast when it finishes.
 */
package talents.learnearn.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import talents.learnearn.Interface.RecyclerTouchListener;
import talents.learnearn.LearnEarn;
import talents.learnearn.Modules.QuestionBankInfo;
import talents.learnearn.Modules.ReplyModel;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;

public class ForumReplies extends AppCompatActivity {
    View rootView;
    /**
     * Shared with Show_Result_Adapter as its backing list; getReplies only appends to it and never
     * clears it.
     */
    ArrayList<ReplyModel> resultList=new ArrayList<>();
    public static ArrayList<QuestionBankInfo> questionList=new ArrayList<>();
    Dialog progressDialog;
    AppController appController;
    android.support.v7.widget.RecyclerView.LayoutManager layoutManager;
    Show_Result_Adapter show_result_adapter;
    RecyclerView recycler_showresult;
    /**
     * Set from the "threadid" extra in onCreate and read again inside saveReply's params, so it
     * must hold a value before a reply is posted.
     */
    String threadid;
    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_replies);
         TextView txt_question=(TextView)findViewById(R.id.txt_question);
        TextView category=(TextView)findViewById(R.id.category);

        String question=getIntent().getStringExtra("question");
        String cat=getIntent().getStringExtra("category");

        txt_question.setText(question);
        category.setText(cat);
        appController=new AppController(ForumReplies.this);
        sessionManager=new SessionManager(ForumReplies.this);
       TextView add_button=(TextView)findViewById(R.id.addbutton);
        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on every tap, and its views are looked up in the dialog's
                // own layout, not the activity's.
                final Dialog dialog = new Dialog(ForumReplies.this);
                dialog.setTitle(R.string.app_name);
                dialog.setContentView(R.layout.addreply_layout);
                Button btn_save = (Button) dialog.findViewById(R.id.save_button);
                Button btn_cancel = (Button) dialog.findViewById(R.id.cancel_button);
                EditText txt_reply=(EditText)dialog.findViewById(R.id.txt_reply);
                btn_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is sent as typed, even when empty, and the dialog closes at
                        // once without waiting for the server's answer.
                        saveReply(txt_reply.getText().toString());


                        dialog.dismiss();
                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Only the two buttons close the dialog; back presses and outside taps are
                // ignored.
                dialog.setCancelable(false);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // Copies the window's current attributes so that only the width changes; applying
                // them after show() stretches the dialog to the screen width.
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        });
        threadid=getIntent().getStringExtra("threadid");
        // Replies are requested only when a network is available; otherwise the list stays empty
        // and a toast explains why.
        if (appController.isNetworkAvailable()) {
            getReplies(threadid);
        } else {
            appController.showToast(getResources().getString(R.string.nointernet), getApplicationContext());

        }
        initUI();
        appController = new AppController(ForumReplies.this);
        // Created here, before any button tap is possible, because saveReply shows and dismisses
        // this dialog.
        progressDialog = appController.initProgressDialog(this);

    }

    void initUI(){
        recycler_showresult = (RecyclerView) findViewById(R.id.recycler_showresult);
        show_result_adapter = new Show_Result_Adapter(resultList);
        layoutManager = new LinearLayoutManager(ForumReplies.this, LinearLayoutManager.VERTICAL, false);
        recycler_showresult.setLayoutManager(layoutManager);
        // Declares that the RecyclerView's own size does not depend on the adapter contents, so it
        // can skip relayout when items change.
        recycler_showresult.setHasFixedSize(true);
        recycler_showresult.setAdapter(show_result_adapter);
        show_result_adapter.notifyDataSetChanged();
        recycler_showresult.addOnItemTouchListener(new RecyclerTouchListener(ForumReplies.this, recycler_showresult, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {



            }
        }));

    }

    void showAlertDialog(){
        new AlertDialog.Builder(ForumReplies.this)
                .setTitle(R.string.app_name)
                .setMessage("First Play Quiz.")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    void saveReply(final String description) {
        // The dialog stays up until one of the listeners runs; both listeners dismiss it only if
        // it is still showing.
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://admin.quizforum.example//Replies/insertReply",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Any successful HTTP response counts as submitted and its body is not
                            // read; the reply is not added to resultList, so the list changes only
                            // on a later fetch.
                            appController.showToast("Reply Submitted, please wait for approval",ForumReplies.this);

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        appController.showToast("Server Not Responding 1", ForumReplies.this);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable throws NullPointerException on a null value, so threadid and the
                // session user id must be non-null when Volley builds the body. These keys are
                // capitalised, unlike the keys in getReplies.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Reply",description);

                params.put("ThreadId",threadid);
                params.put("UserId", sessionManager.getUserID());

                return params;
            }

        };
        // With caching off, the POST always goes to the server.
        postRequest.setShouldCache(false);
        int socketTimeout = 60000;
        // With a 60000 ms timeout, a retry count of 1 and a backoff multiplier of 1, a first try
        // that times out is retried once with a 60000 + 60000 × 1 = 120000 ms timeout.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = LearnEarn.requestQueue();
        requestQueue.add(postRequest);
    }

    public void getReplies(final String threadid) {
        StringRequest repliesRequest = new StringRequest(Request.Method.POST, "https://admin.quizforum.example/Replies/ShowAllReplies",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects a top-level JSON array with one object per reply; each
                            // object must carry all five string keys read below.
                            JSONArray array=new JSONArray(response);
                            for(int i=0;i<array.length();i++){
                                JSONObject jobj=array.getJSONObject(i);
                                ReplyModel replyModel=new ReplyModel();
                                replyModel.setReply(jobj.getString("Reply"));
                                // The "Details" value becomes the model's date field, which the
                                // holder shows in txt_date.
                                replyModel.setDated(jobj.getString("Details"));
                                replyModel.setUsername(jobj.getString("Username"));
                                replyModel.setUserimage(jobj.getString("Userimage"));
                                replyModel.setThreadid(jobj.getString("ThreadID"));
                                resultList.add(replyModel);

                            }

                        } catch (Exception e) {
                            // A non-array body or a missing key ends the loop here; replies parsed
                            // before the failure stay in resultList.
                            e.printStackTrace();
                        }
                        // Runs even after a parse failure, so the list shows whatever was
                        // appended.
                        show_result_adapter.notifyDataSetChanged();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a toast is shown, and the list keeps its current contents; no retry
                        // happens beyond the request's retry policy.
                        appController.showToast("Server Not Responding", ForumReplies.this);


                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                // This endpoint uses lower-case keys. The parameter threadid shadows the field of
                // the same name.
                params.put("threadid", threadid);
                params.put("userid", sessionManager.getUserID());

                return params;
            }

        };
        // Adding request to request queue
        repliesRequest.setShouldCache(false);
        // With a 50000 ms timeout, a first try that times out is retried once at 50000 + 50000 × 1
        // = 100000 ms.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        repliesRequest.setRetryPolicy(policy);
        // Adding request to request queue
        RequestQueue requestQueue = LearnEarn.requestQueue();
        requestQueue.add(repliesRequest);
    }


    public void setAdapter() {

    }

    /**
     * Binds ReplyModel rows. Its replyList field is the activity's resultList.
     */
    class Show_Result_Adapter extends RecyclerView.Adapter<Show_Result_Adapter.Show_Result_Holder> {

        ArrayList<ReplyModel> replyList;

        public Show_Result_Adapter(ArrayList<ReplyModel> replyList) {
            this.replyList = replyList;
        }

        @Override
        public Show_Result_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.forumreplies_layout, parent, false);

            // One holder per inflated row; it caches the child views so that binding does not
            // repeat findViewById.
            return new Show_Result_Holder(view);
        }

        @Override
        public void onBindViewHolder(Show_Result_Holder holder, int position) {

            // An exception here is caught and ignored, so fields set before it keep their new
            // values and the rest keep whatever they showed before.
            try {
                ReplyModel replyModel = replyList.get(position);
                holder.txt_date.setText(replyModel.getDated());
                holder.txt_catagroies.setText(replyModel.getReply());
                holder.txt_username.setText(replyModel.getUsername());
                // The image URL is the server's images path followed by the Userimage value; the
                // placeholder shows while Picasso loads it.
                Picasso.with(ForumReplies.this)
                        .load("https://admin.quizforum.example/images/" + replyModel.getUserimage())
                        .placeholder(R.drawable.userimage)
                        .into(holder.userimage);
            } catch (Exception e) {

            }

        }

        @Override
        public int getItemCount() {
            // Read live from the shared list, so the count matches resultList after each
            // notifyDataSetChanged.
            return replyList.size();
        }

        class Show_Result_Holder extends RecyclerView.ViewHolder {

            TextView txt_catagroies,txt_date,txt_username;
            CircleImageView userimage;

            public Show_Result_Holder(View itemView) {
                super(itemView);

                txt_catagroies = (TextView) itemView.findViewById(R.id.txt_catagroies);
                // txt_date is bound to the view with id txtname.
                txt_date = (TextView) itemView.findViewById(R.id.txtname);
                userimage = (CircleImageView)itemView.findViewById(R.id.imageView5);
                txt_username = (TextView) itemView.findViewById(R.id.txt_username);

            }


        }
    }
}
