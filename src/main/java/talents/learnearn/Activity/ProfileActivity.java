/*
 * Shows the signed-in user's profile and a two-column grid of categories the user can tick, then
 * posts the ticked set back to the server. onCreate builds the session, controller and dialog
 * objects that initUI needs. initUI wires the grid and fetches the category list, and onResume
 * refetches the profile each time the screen returns, writing name, mobile, gender and image path
 * into SessionManager. The adapter and the request callbacks share catageoriesList:
 * getCatageoriesList clears and refills it, the adapter flips each item's selected flag in it, and
 * onClick counts those flags before SendSelectedCategories turns them into a request. All three
 * requests go on the shared LearnEarn queue and share one progress dialog.
 */
package talents.learnearn.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import talents.learnearn.LearnEarn;
import talents.learnearn.Modules.Catageories_Info;
import talents.learnearn.Modules.ProfileInfo;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;
import talents.learnearn.Util.Utilities;

/**
 * One onClick serves both the edit-profile button and the update-categories text, told apart by
 * view id.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener
{
    AppCompatActivity activity;
    SessionManager sessionManager;
    GridLayoutManager manager;
    Utilities utilities;
    AppController appController;
    Dialog progressDialog;
    ProfileInfo profileInfo;
    TextView txt_username, txt_updatecategories;
    TextView btn_editProfile;
    ImageView circle_img_profile;
    RecyclerView recycler_catagories;
    /**
     * Backing list for the grid. It must stay the same object that was passed to the adapter,
     * because getCatageoriesList refills it in place and then only calls notifyDataSetChanged.
     */
    ArrayList<Catageories_Info> catageoriesList = new ArrayList<>();
    ArrayList<Catageories_Info> userSelectedList = new ArrayList<>();
    ArrayList<String> selectedId = new ArrayList<>();
    CatagoriesAdapter catagoriesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity = this;
        // The controller, dialog and session must exist before initUI runs, since initUI reads the
        // saved image name from sessionManager and uses appController for the network check.
        appController = new AppController(activity);
        progressDialog = Utilities.initProgressDialog(activity);
        sessionManager = new SessionManager(activity);
        initUI();
        setTitle("My Profile");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            // The action-bar home arrow is treated as a back press; the call then still reaches
            // the superclass handler.
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    void initUI()
    {
        profileInfo = new ProfileInfo();
        utilities = new Utilities(activity);
        circle_img_profile = (ImageView) findViewById(R.id.circle_img_profile);
        txt_updatecategories = (TextView) findViewById(R.id.txt_updatecategories);
        btn_editProfile = (TextView) findViewById(R.id.btn_editProfile);
        txt_username = (TextView) findViewById(R.id.txt_username);

        txt_username.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
// recycler_catagories
        recycler_catagories = (RecyclerView) findViewById(R.id.recycler_catagories);
        // The adapter keeps a reference to this same list, so later in-place clears and adds show
        // up after notifyDataSetChanged without building a new adapter.
        catagoriesAdapter = new CatagoriesAdapter(catageoriesList);
        // Two columns, filled row by row from the top.
        manager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        recycler_catagories.setLayoutManager(manager);
        recycler_catagories.setHasFixedSize(true);
        recycler_catagories.setAdapter(catagoriesAdapter);
        // The session holds only the image path; the host prefix is added when loading, the bitmap
        // is resized to 250 by 250, and the placeholder shows while the download is pending.
        // Exceptions while building the load are ignored.
        String image = sessionManager.getImage();
        try
        {
            Picasso.with(this).load("https://admin.quizdesk.example/images/" + image).resize(250, 250).placeholder(R.drawable.userimage).into(circle_img_profile);
        } catch (Exception e)
        {
        }
        btn_editProfile.setOnClickListener(this);
        txt_updatecategories.setOnClickListener(this);
        // Only the category fetch depends on connectivity; the profile fetch in onResume runs
        // either way.
        if (appController.isNetworkAvailable())
        {
            getCatageoriesList();
        } else
        {
            appController.showToast(getResources().getString(R.string.nointernet), getApplicationContext());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs after onCreate and again whenever the screen comes back, for example from
        // EditProfileActivity, so the name and photo reflect any edits.
        getUserProfile();
    }

    private ArrayList<Catageories_Info> getListData()
    {
        catageoriesList = new ArrayList<>();
        for (int i = 1; i <= 25; i++)
        {
            catageoriesList.add(new Catageories_Info());
        }
        return catageoriesList;
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_editProfile:
                startActivity(new Intent(this, EditProfileActivity.class));
                break;
            case R.id.txt_updatecategories:
                // Counts ticked categories against the session's minimum. With a minimum of 3, two
                // ticks show the toast with 3 filled into the message, and three or more send the
                // selection.
                int count = 0;
                for(int i=0;i<catageoriesList.size();i++)
                    if(catageoriesList.get(i).isSelected())
                    {
                        count++;
                    }
                if (count < sessionManager.getMinimumSub())
                {
                    Toast.makeText(getApplicationContext(),getString(R.string.select_category,String.valueOf(sessionManager.getMinimumSub())),Toast.LENGTH_SHORT).show();
                } else
                {
                    SendSelectedCategories();
                }
                break;
        }
    }

    /**
     * Binds each Catageories_Info to a card showing its name and a tick. Tapping the name or the
     * tick flips the item's selected flag in place, and onClick and SendSelectedCategories read
     * that flag later.
     */
    class CatagoriesAdapter extends RecyclerView.Adapter<CatagoriesAdapter.Holder>
    {
        private ArrayList<Catageories_Info> catageoriesList;
        String id;
        public CatagoriesAdapter(ArrayList<Catageories_Info> catageoriesList) {
            this.catageoriesList = catageoriesList;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(activity).inflate(R.layout.catagorieslist_layout_profile, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(final Holder holder_catagries, final int position)
        {
            final Catageories_Info catageroies_info = catageoriesList.get(position);
            holder_catagries.txt_catagroies.setText(catageroies_info.getCatageories_name());
            // Both branches set visibility because a recycled holder keeps the tick state of the
            // row it showed before.
            if(catageroies_info.isSelected())
                holder_catagries.img_tick.setVisibility(View.VISIBLE);
            else
                holder_catagries.img_tick.setVisibility(View.GONE);
            // free subscriptions cannot change their subjects
            if(sessionManager.getSubscription().toUpperCase().equals("FREE"))
            {
                holder_catagries.img_tick.setClickable(false);
                holder_catagries.txt_catagroies.setClickable(false);
            }
            else
            {
                holder_catagries.img_tick.setClickable(true);
                holder_catagries.txt_catagroies.setClickable(true);
            }
            // Each listener checks the plan again when tapped, rather than relying only on the
            // clickable flags set above.
            holder_catagries.txt_catagroies.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!sessionManager.getSubscription().toUpperCase().equals("FREE"))
                    {
                        // The model and the tick are updated directly, with no rebind. The
                        // write-back stores the same object at the position captured when the row
                        // was bound.
                        catageroies_info.setSelected(!catageroies_info.isSelected());
                        if(catageroies_info.isSelected())
                            holder_catagries.img_tick.setVisibility(View.VISIBLE);
                        else
                            holder_catagries.img_tick.setVisibility(View.GONE);
                        catageoriesList.set(position,catageroies_info);
                    }
                }

            });
            // Same toggle as on the name, so either part of the card flips the item.
            holder_catagries.img_tick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!sessionManager.getSubscription().toUpperCase().equals("FREE"))
                    {
                        catageroies_info.setSelected(!catageroies_info.isSelected());
                        if(catageroies_info.isSelected())
                            holder_catagries.img_tick.setVisibility(View.VISIBLE);
                        else
                            holder_catagries.img_tick.setVisibility(View.GONE);
                        catageoriesList.set(position,catageroies_info);
                    }
                }

            });

        }

        @Override
        public int getItemCount()
        {
            // A null list reports zero rows rather than throwing.
            return (null != catageoriesList ? catageoriesList.size() : 0);
        }

        class Holder extends RecyclerView.ViewHolder
        {
            private View view;
            TextView txt_catagroies;
            ImageView img_tick;
            CardView cardview ;

            public Holder(View itemView)
            {
                super(itemView);
                this.view = itemView;
                cardview= (CardView) itemView.findViewById(R.id.cardview);
                txt_catagroies = (TextView) itemView.findViewById(R.id.txt_catagroies);
                // The tick image is found under the id userimage in the row layout.
                img_tick = (ImageView) itemView.findViewById(R.id.userimage);
            }
        }
    }
    public void SendSelectedCategories()
    {
        // The dialog is dismissed on each path below: after a response, after a parse exception,
        // and on a network error.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://admin.quizdesk.example//Categories/UpdateQuestionBank", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(response);
                        // Any status other than the literal string "false" counts as success and
                        // closes the screen. A "false" status shows the minimum-subjects message.
                        // A missing status key throws and only dismisses the dialog.
                        if(!jsonObject.getString("status").equals("false")) {
                            appController.showToast("Subjects Updated Successfully", activity);
                            finish();
                        }
                        else {
                            appController.showToast(getString(R.string.select_category,String.valueOf(sessionManager.getMinimumSub())),activity);
                        }
                } catch (Exception e)
                {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                appController.showToast("Server Not Responding ", activity);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null keys and values, so the session user id must be non-null
                // here.
                Map<String, String> getMap = new Hashtable<>();
                // comma-separated ids of the selected categories
                String SelectedCategories = "";
                // Selected ids are joined with a comma after each one, so selected ids 4 and 9
                // give "4,9,". Volley builds this body when it sends the request, so it reflects
                // the ticks at that moment.
                for(int i=0;i<catageoriesList.size();i++)
                {
                    if(catageoriesList.get(i).isSelected())
                    {
                        SelectedCategories += catageoriesList.get(i).getCatageories_id() + ",";
                    }

                }
                getMap.put("Categories", SelectedCategories);
                getMap.put("UserID", sessionManager.getUserID());
                return getMap;
            }
        };
        stringRequest.setShouldCache(false);
        // Allows 60 seconds per attempt, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = LearnEarn.requestQueue();
        requestQueue.add(stringRequest);
    }

    public void getUserProfile()
    {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://admin.quizdesk.example//Users/getUserByid", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // The response is a JSON array. Each object overwrites the same session fields
                    // and views, so if there are several objects the last one wins.
                    JSONArray jsonArray=new JSONArray(response);
                    for(int i=0;i<jsonArray.length();i++) {
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        sessionManager.setUsername(jsonObject.getString("Name"));
                        sessionManager.setMobile(jsonObject.getString("Mobile"));
                        sessionManager.setGender(jsonObject.getString("Gender"));
                        sessionManager.setImage(jsonObject.getString("imgPath"));

                        txt_username.setText(jsonObject.getString("Name"));
                        String image = jsonObject.getString("imgPath");
                        sessionManager.setImage(image);
                        // imgPath is stored as a bare path; the image host prefix is added on
                        // each load.
                        Picasso.with(activity).load("https://admin.quizdesk.example/images/"+image).resize(250,250).placeholder(R.drawable.userimage).into(circle_img_profile);
                    }
                } catch (Exception e)
                {
                    // Parse errors are only printed; the dialog was already dismissed before
                    // parsing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                appController.showToast("Server Not Responding", activity);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> getMap = new Hashtable<>();
                getMap.put("UserID", sessionManager.getUserID());
                return getMap;
            }
        };
        // Allows 50 seconds per attempt, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = LearnEarn.requestQueue();
        requestQueue.add(stringRequest);
    }

    public void getCatageoriesList()
    {
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://admin.quizdesk.example/Categories/category", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // Both lists are cleared before parsing so that a repeat fetch does not append
                // duplicates to the grid.
                catageoriesList.clear();
                userSelectedList.clear();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                try
                {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray=jsonObject.getJSONArray("Results");
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        Catageories_Info catageories_info=new Catageories_Info();
                        JSONObject categoryObject=jsonArray.getJSONObject(i);
                        catageories_info.setCatageories_name(categoryObject.getString("title"));
                        catageories_info.setCatageories_id(categoryObject.getString("categoryid"));
                        // isselected is stored both as the raw string and as a boolean. getBoolean
                        // accepts a JSON boolean or the strings "true" and "false"; any other
                        // value throws, and the loop stops with the items parsed so far.
                        catageories_info.setCatageories_select(categoryObject.getString("isselected"));
                        catageories_info.setSelected(categoryObject.getBoolean("isselected"));
                        catageoriesList.add(catageories_info);
                    }
                    // The update-categories control is made visible here, after a complete parse.
                    txt_updatecategories.setVisibility(View.VISIBLE);
                    catagoriesAdapter.notifyDataSetChanged();
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // The list was cleared and partly refilled, so the grid must follow it.
                    catagoriesAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                appController.showToast("Server Not Responding", activity);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> getMap = new Hashtable<>();
                // This endpoint takes the user id under the key Userid, which is spelled
                // differently from the key used by the other two requests.
                getMap.put("Userid", sessionManager.getUserID());
                return getMap;
            }
        };
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = LearnEarn.requestQueue();
        requestQueue.add(stringRequest);
    }
}
