/*
 * Shows the user's past quiz results and, for the first four rows, opens the details of the chosen
 * quiz. onCreateView sends the results request and then builds the list with initUI. The adapter
 * shares resultList, so getResultList only has to refill it and notify. Tapping a row calls
 * getQuestionData with that row's title. It parses the answered questions into the static
 * questionList, counts those marked correct, and starts ShowResultFragment with the list and both
 * counts. Every response and error listener first returns if the fragment is no longer added.
 */
package talents.learnearn.Fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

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

import talents.learnearn.Interface.RecyclerTouchListener;
import talents.learnearn.LearnEarn;
import talents.learnearn.Modules.QuestionBankInfo;
import talents.learnearn.Modules.ResultModel;
import talents.learnearn.R;
import talents.learnearn.Server.SecureSocket;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;

public class PassResultFragment extends Fragment {
    Show_Result_Adapter show_result_adapter;
    View rootView;
    Button button;
    RecyclerView recycler_showresult;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Shared by reference with the adapter and refilled in place by getResultList.
     */
    ArrayList<ResultModel> resultList=new ArrayList<>();
   /**
    * Static, so it is shared by every instance of this fragment. It is cleared and refilled on
    * each detail request and then put into the intent.
    */
   public static ArrayList<QuestionBankInfo> questionList=new ArrayList<>();
    SessionManager sessionManager;
    Dialog progressDialog;
    AppController appController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pass_result,container,false);
        sessionManager=new SessionManager(getActivity());
        appController =new AppController(getActivity());
        progressDialog=appController.initProgressDialog(getActivity());
        getActivity().setTitle("Past Results");
        // Queued before initUI assigns show_result_adapter. The response listener uses the
        // adapter, so the listener must not run before this method returns.
        if(appController.isNetworkAvailable()){
            getResultList();
        }
        else{
            appController.showToast(getResources().getString(R.string.nointernet),getActivity());
        }

        // Without a network the list is still set up, but it stays empty.
        initUI(rootView);

        return rootView;
    }

    void initUI( View rootview) {
        recycler_showresult=(RecyclerView)rootview.findViewById(R.id.recycler_showresult);
        show_result_adapter=new Show_Result_Adapter(resultList);
        layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recycler_showresult.setLayoutManager(layoutManager);
        recycler_showresult.setHasFixedSize(true);
        recycler_showresult.setAdapter(show_result_adapter);
        show_result_adapter.notifyDataSetChanged();
        // RecyclerTouchListener reports the adapter position of the tapped row, which is used as
        // an index into resultList.
        recycler_showresult.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),recycler_showresult, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
              ResultModel  model=resultList.get(position);
              // Rows 0 to 3 open their details; for example, tapping the fifth row (position 4)
              // only shows the toast.
              if(position<4) {
                  getQuestionData(model.getTitle());
              }
                else{
                  Toast.makeText(getActivity().getApplicationContext(), "Details are shown only for last 4 games.", Toast.LENGTH_SHORT).show();
              }



            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }
    /**
     * Posts the user id and the tapped row's Title. Any missing key except iscorrect fails the
     * whole parse, so the toast is shown and no activity is started.
     */
    public void getQuestionData(final String title){
        progressDialog.show();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://admin.quizportal.example/UserQuiz/getUserQuizDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // After the screen has gone (e.g. rotated) there is nothing to show or start.
                if(!isAdded()) return;
                // Counts the questions whose iscorrect flag is true; it is sent later as the
                // "correct" extra.
                int correct=0;
                try{

                    JSONObject object=new JSONObject(response);
                    // Dismissed here once the body parses as a JSON object, else in the catch.
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // If "questions" is missing, the dialog is already closed and the catch only
                    // shows the toast.
                    JSONArray jsonArray=object.getJSONArray("questions");
                    // Cleared only after the body parses as an object, so a reply that fails
                    // before this point leaves the previous list in place.
                    questionList.clear();
                    for (int i=0;i<jsonArray.length();i++){
                        QuestionBankInfo questionBankInfo=new QuestionBankInfo();
                        JSONObject questionObject=jsonArray.getJSONObject(i);
                        questionBankInfo.setAnswerA(questionObject.getString("ans1"));
                        questionBankInfo.setAnswerB(questionObject.getString("ans2"));
                        questionBankInfo.setAnswerC(questionObject.getString("ans3"));
                        questionBankInfo.setAnswerD(questionObject.getString("ans4"));
                        questionBankInfo.setQuestion(questionObject.getString("que"));
                        questionBankInfo.setQuestionid(questionObject.getString("questionid"));
                        questionBankInfo.setRightanswer(questionObject.getString("CorrectAns"));
                        // A missing or non-boolean iscorrect marks the question as wrong and does
                        // not count it, instead of failing the whole reply.
                        try{
                            boolean isCorrect=questionObject.getBoolean("iscorrect");
                            if(isCorrect){
                                correct=correct+1;
                            }
                            questionBankInfo.setCorrect(isCorrect);
                        }
                        catch (Exception e){
                            questionBankInfo.setCorrect(false);
                        }
                        // Read after the correctness flag, so a question without useranswer fails
                        // the parse even if it was already counted.
                        questionBankInfo.setUseranswer(questionObject.getString("useranswer"));
                        questionList.add(questionBankInfo);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    appController.showToast("Server Not Responding",getActivity());
                    return;
                }
                // Reached only when every question parsed. Both counts are sent as strings. For
                // example, 10 questions with 7 flagged correct send total "10" and correct "7".
                Intent intent=new Intent(getActivity(), ShowResultFragment.class);
                intent.putParcelableArrayListExtra("result",questionList);
                intent.putExtra("total",String.valueOf(questionList.size()));
                intent.putExtra("correct",String.valueOf(correct));
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!isAdded()) return;
                appController.showToast("Server Not Responding",getActivity());
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError{
                Map<String, String> map = new Hashtable<String, String>();
                // The user id from the session and the row title together pick the quiz to fetch.
                map.put("userid",sessionManager.getUserID());
                map.put("title",title);
                return map;

            }
        };
        // Each attempt may wait up to 50000 ms, with Volley's default retry count and backoff. The
        // response cache is turned off as well.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        // The app's one pinned queue, whose HTTP stack uses the socket factory from
        // SecureSocket.
        RequestQueue requestQueue = LearnEarn.pinnedRequestQueue();
        requestQueue.add(stringRequest);
    }
    class Show_Result_Adapter extends RecyclerView.Adapter<Show_Result_Adapter.Show_Result_Holder>
    {
        /**
         * The same ArrayList instance as the fragment's resultList.
         */
        ArrayList<ResultModel> results;
        public Show_Result_Adapter(ArrayList<ResultModel> results) {
            this.results=results;
        }

        @NonNull
        @Override
        public Show_Result_Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.catagorieslist_layout,parent,false);
            return new Show_Result_Holder(itemView);
        }

        class Show_Result_Holder extends RecyclerView.ViewHolder
        {
           TextView txt_catagroies;
           TextView txt_date;
            TextView rank;
            TextView txt_result;

            public Show_Result_Holder(@NonNull View itemView) {
                super(itemView);
                txt_catagroies= itemView.findViewById(R.id.txt_catagroies);
                // The date is shown in the view with id txtname, which is made visible here
                // because the layout is shared with other lists.
                txt_date= itemView.findViewById(R.id.txtname);
                rank=itemView.findViewById(R.id.txtrank);
                  txt_date.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull Show_Result_Holder holder, int position) {
           try {
               ResultModel model = results.get(position);
               holder.txt_date.setText(model.getDated());
               holder.rank.setText(model.getRank());
               // Shows the score as correct over total, e.g. Correct "7" and TotalQuestions "10"
               // give "7/10".
               holder.txt_catagroies.setText(model.getCorrect()+"/"+model.getTotal());

           }
           catch (Exception e){

           }


        }

        @Override
        public int getItemCount() {
            // Follows the shared list, so it is 0 until a reply adds rows.
            return results.size();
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

    /**
     * Posts the user id and fills resultList from the "questions" array of Title, Dated,
     * TotalQuestions, Correct and Rank.
     */
    public void getResultList(){
        progressDialog.show();
        StringRequest stringRequest =new StringRequest(Request.Method.POST, "https://admin.quizportal.example/UserQuiz/getUserQuiz",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(!isAdded()) return;
                // Cleared before parsing, so a reply that fails partway leaves only the rows
                // parsed before the failure.
                resultList.clear();
                try {


                    JSONObject object = new JSONObject(response);

                    JSONArray jsonArray = object.getJSONArray("questions");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ResultModel resultModel = new ResultModel();
                        resultModel.setTitle(jsonObject.getString("Title"));
                        resultModel.setDated(jsonObject.getString("Dated"));
                        resultModel.setTotal(jsonObject.getString("TotalQuestions"));
                        resultModel.setCorrect(jsonObject.getString("Correct"));
                        resultModel.setRank(jsonObject.getString("Rank"));
                        resultList.add(resultModel);

                    }
                    // Dismissed here once every row parses, else in the catch or the error listener.
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                catch (Exception e){
                    e.printStackTrace();
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    appController.showToast("Server Not Responding",getActivity());
                }
                 // Runs after both success and parse failure, so the list always shows what
                 // resultList now holds.
                 show_result_adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure shows the toast and leaves resultList and the rows
                // unchanged.
                if(!isAdded()) return;
                appController.showToast("Server Not Responding",getActivity());
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError{
                Map<String, String> map = new Hashtable<String, String>();
                map.put("userid",sessionManager.getUserID());

                return map;

            }
        };
        // The same 50000 ms timeout as getQuestionData. This request does not turn off the
        // response cache.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue= LearnEarn.pinnedRequestQueue();
        requestQueue.add(stringRequest);
    }
    public void setAdapter(){
    }
}
