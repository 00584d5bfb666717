/*
 * Runs a discussion board screen: it lists threads fetched from the server, lets the user post a
 * new question under a category, and opens a thread's replies. onCreate starts two independent
 * POST requests, one for the thread list and one for the category titles, and then calls initUI.
 * initUI binds the adapter to resultList while that list is still empty. Each response listener
 * refills its shared list in place: the thread list triggers a redraw, and the category list is
 * read when the add-question dialog is opened. A single progress dialog is shown by each request.
 */
package talents.learnearn.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import talents.learnearn.Interface.RecyclerTouchListener;
import talents.learnearn.LearnEarn;
import talents.learnearn.Modules.QuestionBankInfo;
import talents.learnearn.Modules.ThreadModel;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;

public class Forum extends AppCompatActivity {
    View rootView;
    RecyclerView recycler_showresult;
    Show_Result_Adapter show_result_adapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * One progress dialog is shared by all three requests. Each request shows it when it starts.
     */
    Dialog progressDialog;
    AppController appController;
    SessionManager sessionManager;
    /**
     * Static, so it belongs to the class and outlives any one Forum instance.
     */
    public static ArrayList<QuestionBankInfo> questionList = new ArrayList<>();
    /**
     * Final and refilled in place, so the add-question dialog always reads the latest category
     * titles when it opens.
     */
    final ArrayList<String> catageoriesList=new ArrayList<>();
    /**
     * The same list object is handed to the adapter, and getQuestionList clears and refills it on
     * each reply.
     */
    ArrayList<ThreadModel> resultList=new ArrayList<>();
    Button addquestion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        sessionManager=new SessionManager(this);

        appController=new AppController(this);
        // Created before the requests, because getQuestionList and getCatageoriesList both call
        // show() on it right away.
        progressDialog=appController.initProgressDialog(this);
        if(appController.isNetworkAvailable()){
          // Both requests run at the same time. Either reply may arrive first, because they touch
          // separate lists.
          getQuestionList();
          getCatageoriesList();
        }else {
            appController.showToast(getResources().getString(R.string.nointernet),getApplicationContext());
            // finish() does not return from onCreate, so initUI and setTitle below still run for
            // the closing activity.
            finish();
        }

        // Runs before any reply arrives. The list starts empty and fills when getQuestionList
        // calls notifyDataSetChanged.
        initUI();

        setTitle("Student Corner");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * POSTs the session's user id to the thread-category endpoint. It fills catageoriesList from
     * the "title" field of each object in the reply's "Results" array.
     */
    public void getCatageoriesList() {
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/Categories/threadcategory", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Clears the list before parsing, so calling this again replaces the titles
                // instead of duplicating them.
                catageoriesList.clear();
                try {
                    JSONObject allObject = new JSONObject(response);
                    JSONArray jsonArray = allObject.getJSONArray("Results");

                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject obj = jsonArray.getJSONObject(k);
                        String title = obj.getString("title");
                        catageoriesList.add(title);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                appController.showToast("Server Not Responding", Forum.this);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("Userid", sessionManager.getUserID());
                return params;
            }


        };

        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        LearnEarn.requestQueue().add(strReq);
    }

    void initUI() {

        recycler_showresult = (RecyclerView) findViewById(R.id.recycler_showresult);

        addquestion=(Button)findViewById(R.id.addquestion);
        addquestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the add-question form in a new dialog each time the button is tapped. The
                // form has a title, a description and a category spinner.
                final Dialog dialog = new Dialog(Forum.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setTitle(R.string.app_name);
                dialog.setContentView(R.layout.addquestion);

                final Spinner spinner_categories = (Spinner) dialog.findViewById(R.id.spinner_categories);
                // Copies the categories held at the moment the dialog opens. Titles that arrive
                // later appear only the next time the dialog is opened.
                String[] catageoriesArr = catageoriesList.toArray(new String[catageoriesList.size()]);

                spinner_categories.setAdapter(new ArrayAdapter(Forum.this, android.R.layout.simple_spinner_item, catageoriesArr));

                Button btn_cancel = (Button) dialog.findViewById(R.id.cancel_button);

                btn_cancel.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

                final EditText editTitle = (EditText) dialog.findViewById(R.id.editTitle);
                final EditText editDescription = (EditText) dialog.findViewById(R.id.editDescription);
                Button btn_submit = (Button) dialog.findViewById(R.id.txt_submit);

                btn_submit.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        String title = editTitle.getText().toString();
                        String description = editDescription.getText().toString();

                        // Only exactly empty text is rejected. Each failed check shows a toast and
                        // returns, which leaves the dialog open with the user's input.
                        if (title.equals(""))                        {
                            Toast.makeText(getApplicationContext(), "Please specify the Title ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (description.equals(""))                        {
                            Toast.makeText(getApplicationContext(), "Please specify the description to your question", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // With no subjects loaded yet the spinner has no selection.
                        String SubjectName= spinner_categories.getSelectedItem() == null ? "" : spinner_categories.getSelectedItem().toString();
                        // Rejects both a missing selection and the placeholder entry "---Please
                        // Select---". A rejected choice only toasts and keeps the dialog open.
                        if(SubjectName.equals("") ||SubjectName.equals("---Please Select---"))
                        {
                            Toast.makeText(getApplicationContext(), "Please specify the subject", Toast.LENGTH_SHORT).show();
                        }
                        else {

                            if(appController.isNetworkAvailable()){
                                // The spinner's displayed category title is what saveQuestion
                                // sends as CategoryID.
                                saveQuestion(editTitle.getText().toString(), editDescription.getText().toString(), spinner_categories.getSelectedItem().toString());
                            }else {
                                appController.showToast(getResources().getString(R.string.nointernet),Forum.this);
                                // When offline, this pops the framework fragment manager's back
                                // stack, not the support one.
                                Forum.this.getFragmentManager().popBackStack();
                            }
                            // Reached only after the subject check passes, so the dialog closes
                            // whether the request was sent or the device was offline.
                            dialog.dismiss();
                        }

                    }
                });

                // Not cancelable, so only Cancel or a successful submit closes the form.
                dialog.setCancelable(false);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        });


        // The adapter receives resultList itself, not a copy, so later clears and adds in
        // getQuestionList become visible after notifyDataSetChanged.
        show_result_adapter = new Show_Result_Adapter(resultList);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        /**
         * Setting Adapter
         */
        recycler_showresult.setLayoutManager(layoutManager);
        recycler_showresult.setHasFixedSize(true);
        recycler_showresult.setAdapter(show_result_adapter);
        show_result_adapter.notifyDataSetChanged();

        /**
         * On Click Event
         */
        recycler_showresult.addOnItemTouchListener(new RecyclerTouchListener(this, recycler_showresult, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The tap position indexes resultList, the same list the adapter binds. Because
                // the row is final, the button callback below can read it.
                final ThreadModel rm=resultList.get(position);
                AlertDialog.Builder dialog = new AlertDialog.Builder(Forum.this);


                dialog.setTitle(R.string.app_name)
                        .setMessage(rm.getDescription())
                        .setPositiveButton("Show Replies", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the replies screen. It passes the thread id, title and
                                // category name under the "threadid", "question" and "category"
                                // extras.
                                Intent intent = new Intent(Forum.this,ForumReplies.class);
                                intent.putExtra("threadid",rm.getThreadid());
                                intent.putExtra("question",rm.getTitle());
                                intent.putExtra("category",rm.getCategory());
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                            }
                        });
                // Create the AlertDialog object and show it
                dialog.create().show();


            }

            @Override
            public void onLongClick(View view, int position) {


            }
        }));

    }


    /**
     * POSTs a new thread with the category, title, description and session user id. It uses a
     * 60000 ms timeout with Volley's default retry settings.
     */
    void saveQuestion(final String title, final String description, final String categories) {
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example//Threads/insertThread", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Any successful HTTP reply is reported as submitted, because the response
                    // body is not inspected.
                    appController.showToast("Question Submitted, please wait for approval", Forum.this);
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                appController.showToast("Server Not Responding 1", Forum.this);
                // Dismisses only if the dialog is still showing, since another request's callback
                // may already have closed the shared dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("CategoryID", categories);
                params.put("Title", title);
                params.put("Description", description);
                params.put("UserID", sessionManager.getUserID());
                return params;
            }

        };

        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        LearnEarn.requestQueue().add(strReq);
    }

    /**
     * Shows a one-button alert with the fixed message "First Play Quiz." Tapping Ok only dismisses
     * it.
     */
    void showAlertDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);


        dialog.setTitle(R.string.app_name)
                .setMessage("First Play Quiz.")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });
        // Create the AlertDialog object and show it
        dialog.create().show();
    }


    /**
     * POSTs with no parameters and expects a JSON array of thread objects. Each object's fields
     * are copied into a ThreadModel, and the results are stored in resultList.
     */
    public void getQuestionList() {
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/Threads/Showallthread", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    // Clears inside the try, so the old threads are dropped even if the new reply
                    // fails to parse.
                    resultList.clear();

                    JSONArray jsonArray = new JSONArray(response);

                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject obj = jsonArray.getJSONObject(k);
                        ThreadModel info = new ThreadModel();
                        info.setTitle(obj.getString("Title"));
                        // The server's "Details" value is stored as the date, and the adapter
                        // shows it in txt_date.
                        info.setDated(obj.getString("Details"));
                        info.setDescription(obj.getString("Description"));
                        info.setThreadid(obj.getString("ThreadID"));
                        info.setUsername(obj.getString("Username"));
                        info.setCategory(obj.getString("Category"));
                        info.setCategoryid(obj.getString("CategoryID"));
                        info.setViewcount(obj.getString("Views"));
                        info.setRepliescount(obj.getString("Replycount"));
                        // Any missing key throws before add(), so the catch keeps only the threads
                        // parsed before the failing object.
                        info.setUserimage(obj.getString("Userimage"));


                        resultList.add(info);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try, so the list redraws and the progress dialog closes even
                // when parsing stops midway.
                show_result_adapter.notifyDataSetChanged();
                progressDialog.dismiss();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                appController.showToast("Server Not Responding", Forum.this);
                progressDialog.dismiss();

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                return params;
            }


        };

        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        LearnEarn.requestQueue().add(strReq);
    }


    public void setAdapter()
    {
    }

    class Show_Result_Adapter extends RecyclerView.Adapter<Show_Result_Adapter.Show_Result_Holder> {
        /**
         * This is the same object as resultList, since initUI passes it in. Binding and counting
         * read resultList directly.
         */
        ArrayList<ThreadModel> threadList;

        public Show_Result_Adapter(ArrayList<ThreadModel> threadList) {
            this.threadList = threadList;
        }

        @Override
        public Show_Result_Holder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.forumlist_layout, parent, false);
            return new Show_Result_Holder(itemView);
        }

        @Override
        public void onBindViewHolder(Show_Result_Holder holder, int position) {
            ThreadModel info = resultList.get(position);

            holder.txt_date.setText( info.getDated());
            holder.txt_catagroies.setText(info.getTitle());
            holder.txt_username.setText(info.getUsername());
            // Combines the two counts into one line. For example, Replycount "3" and Views "10"
            // give "3 Answers | 10 Views".
            holder.txt_answers.setText(info.getRepliescount()+" Answers | "+info.getViewcount()+" Views");
            try {
                // Loads the user image from the server's images path plus the stored file name,
                // scaled to fit the view. The default user picture is shown while it loads.
                Picasso.with(Forum.this)
                        .load("https://api.example/images/" + info.getUserimage())
                        .fit()
                        .placeholder(R.drawable.userimage)
                        .into(holder.userimage);

            } catch (Exception e) {
                   }


        }

        @Override
        public int getItemCount() {
            return resultList.size();
        }

        class Show_Result_Holder extends RecyclerView.ViewHolder {

            TextView txt_date, txt_catagroies,txt_username,txt_answers,txt_result;
            ImageView userimage;

            public Show_Result_Holder(View itemView) {
                super(itemView);
                userimage=(ImageView) itemView.findViewById(R.id.userimage);
                txt_catagroies = (TextView) itemView.findViewById(R.id.txt_catagroies);
                // The date label uses the layout's txtname view, and it is forced visible for
                // every row.
                txt_date = (TextView) itemView.findViewById(R.id.txtname);
                txt_username=(TextView)itemView.findViewById(R.id.txt_username);
                txt_answers=(TextView)itemView.findViewById(R.id.txt_answers);

                txt_date.setVisibility(View.VISIBLE);
            }
        }
    }

}
