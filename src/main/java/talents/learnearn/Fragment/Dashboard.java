/*
 * Home screen showing the user's avatar and name from the session above a set of tiles. One
 * onClick dispatches tiles by view id: it swaps a fragment into frame_main, starts an activity,
 * opens the share dialog or hands off to HomeActivity. onCreate builds the controller and progress
 * dialog for the hosting HomeActivity; onCreateView then creates the SessionManager that the image
 * loads and getUserProfile rely on. getUserProfile posts the user id, stores the returned image
 * path in the session and reloads both this avatar and the activity's header image.
 */
package talents.learnearn.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import talents.learnearn.Activity.Forum;
import talents.learnearn.Activity.HomeActivity;
import talents.learnearn.Activity.ProfileActivity;
import talents.learnearn.Activity.StartGameActivity;
import talents.learnearn.Bonanza.BonanzaGameActivity;
import talents.learnearn.LearnEarn;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;
import talents.learnearn.Util.Utilities;

public class Dashboard extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "Dashboard";
    private String mParam1;
    private String mParam2;

    /**
     * Receives onButtonPressed calls; while it is null those calls do nothing.
     */
    private OnFragmentInteractionListener mListener;
    CircleImageView imageView;
    private ImageView rateus,rewards,pastresults,myaccount,exit,startexam;
    private HomeActivity homeActivity;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    SessionManager sessionManager;
    AppController appController;
    Dialog progressDialog;

    Context context;
    /**
     * Each weak reference points to an object also held in a strong field (appController,
     * progressDialog, homeActivity), so get() stays non-null while this fragment keeps those
     * fields.
     */
    WeakReference<AppController> appControllerWeakReference;
    WeakReference<Dialog> dialogWeakReference;
    WeakReference<HomeActivity> homeActivityWeakReference;

    public Dashboard() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Dashboard.
     */
    public static Dashboard newInstance(String param1, String param2) {
        // Both strings go into the arguments bundle, which the framework keeps when it re-creates
        // the fragment; onCreate reads them back into mParam1 and mParam2.
        Dashboard fragment = new Dashboard();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a HomeActivity; any other host throws
        // ClassCastException here.
        homeActivity = (HomeActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, by which time sessionManager and imageView are set; this load
        // uses the plain image URL, without the random query used in onCreateView.
        Picasso.with(getActivity()).load("https://admin.elearnearn.com/images/"+sessionManager.getImage()).placeholder(R.drawable.userimage).into(imageView);
    }

    /**
     * Shows the dialog, posts UserID and expects a JSON array of user objects. Each element's
     * imgPath overwrites the session image, so with several elements the last one wins. After each
     * write the image is loaded into both this avatar and HomeActivity's headerImage. A parse
     * failure shows the server-not-responding toast.
     */
    public void getUserProfile() {
        dialogWeakReference.get().show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://admin.elearnearn.com//Users/getUserByid",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing so the dialog closes even when the body is
                            // not a JSON array.
                            if (dialogWeakReference.get().isShowing())
                                dialogWeakReference.get().dismiss();

                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object=jsonArray.getJSONObject(i);
                                sessionManager.setImage(object.getString("imgPath"));
                                // Image-load errors are caught here so they do not reach the outer
                                // catch and trigger its server-error toast.
                                try {
                                    Picasso.with(getActivity()).load("https://admin.elearnearn.com/images/" + sessionManager.getImage()).placeholder(R.drawable.userimage).into(imageView);
                                    Picasso.with(getActivity()).load("https://admin.elearnearn.com/images/" + sessionManager.getImage()).placeholder(R.drawable.userimage).into(homeActivityWeakReference.get().headerImage);
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (appController != null)
                                appController.showToast("Server Not Responding", homeActivityWeakReference.get());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (appController != null)
                    appController.showToast("Server Not Responding", homeActivityWeakReference.get());
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("UserID", sessionManager.getUserID());
                return params;
            }
        };
        // Caching is off so each call gets the current profile rather than a stored response.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        LearnEarn.requestQueue().add(stringRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Activity, controller and dialog are set up here, before onCreateView, so onStop and
        // getUserProfile can use the dialog reference; reassigning the strong fields from each
        // get() keeps the referents alive.
        homeActivityWeakReference = new WeakReference<>((HomeActivity) getActivity());
        appController = new AppController(homeActivityWeakReference.get());
        appControllerWeakReference = new WeakReference<AppController>(appController);
        appController = appControllerWeakReference.get();
        progressDialog = appController.initProgressDialog(homeActivityWeakReference.get());
        dialogWeakReference = new WeakReference<Dialog>(progressDialog);
        progressDialog = dialogWeakReference.get();
        homeActivity = homeActivityWeakReference.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        sessionManager = new SessionManager(getActivity());
        LinearLayout ll_myaccount,ll_rateus,ll_rewards,ll_pastresults,ll_startexam,ll_exit, ll_winner, ll_subject,ll_paper;
        TextView tv_paper = rootView.findViewById(R.id.tv_paper);
        CardView cv_paper = rootView.findViewById(R.id.cv_paper);
        // ORs the underline flag into the existing paint flags, so the label's other flags are
        // kept.
        tv_paper.setPaintFlags(tv_paper.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Compares today's Calendar weekday (1 for Sunday through 7 for Saturday) with
        // LearnEarn.BONANZA_Day. Only when that and the session's bonanza flag both hold is the
        // paper card made visible; otherwise it keeps the layout's visibility.
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == LearnEarn.BONANZA_Day  && sessionManager.isBonanza()) {
            cv_paper.setVisibility(View.VISIBLE);
        }

        ll_myaccount =  rootView.findViewById(R.id.layout_myaccount);
        ll_startexam =  rootView.findViewById(R.id.layout_startexam);
        ll_pastresults =  rootView.findViewById(R.id.layout_pastresults);
        ll_rewards =  rootView.findViewById(R.id.layout_rewards);
        ll_rateus =  rootView.findViewById(R.id.layout_rateus);
        ll_winner =  rootView.findViewById(R.id.layout_winner);
        ll_subject =  rootView.findViewById(R.id.layout_subject);
        ll_exit =  rootView.findViewById(R.id.layout_exit);
        ll_paper = rootView.findViewById(R.id.ll_paper);

        imageView=(CircleImageView) rootView.findViewById(R.id.imageView);
        final String image=sessionManager.getImage();

        try {
            // The random query value, 0 to 49, changes the URL, so Picasso's URL-keyed cache often
            // misses and the image is fetched again; a repeated value can still hit the cache.
            // Load errors are ignored.
            Picasso.with(getActivity()).load("https://admin.elearnearn.com/images/" + image + "?id=" + new Random().nextInt(50)).placeholder(R.drawable.userimage).into(imageView);
        }catch (Exception e){

        }

        ll_myaccount.setOnClickListener(this);
        ll_startexam.setOnClickListener(this);
        ll_pastresults.setOnClickListener(this);
        ll_rewards.setOnClickListener(this);
        ll_rateus.setOnClickListener(this);
        ll_exit.setOnClickListener(this);
        ll_winner.setOnClickListener(this);
        ll_subject.setOnClickListener(this);
        // The card shares the tiles' handler even while hidden; onClick tells them apart by view
        // id.
        cv_paper.setOnClickListener(this);

        TextView txtuser=rootView.findViewById(R.id.txt_username);
        txtuser.setText(sessionManager.getUsername());
        getActivity().setTitle("LearnNEarn");
        return rootView;
    }
    @Override
    public void onStop() {
        super.onStop();
        // Closes the progress dialog when the fragment stops so it is not left over the next
        // screen.
        if (dialogWeakReference.get().isShowing())
            dialogWeakReference.get().dismiss();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the avatar on return only when the controller reports a network connection.
        if (appController.isNetworkAvailable()){
            Picasso.with(getActivity()).load("https://admin.elearnearn.com/images/"+sessionManager.getImage()).placeholder(R.drawable.userimage).into(imageView);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onClick(View v) {
        // Static field on HomeActivity, cleared on every click before the dispatch below.
        HomeActivity.current="";
        switch (v.getId()){
            case R.id.layout_myaccount:
                fragmentManager=getActivity().getSupportFragmentManager();
                fragmentTransaction=fragmentManager.beginTransaction();
                // The back-stack entry named M lets Back return to this dashboard.
                fragmentTransaction.replace(R.id.frame_main, new MyAccountFragment()).addToBackStack("M").commit();
                break;
            case R.id.layout_startexam:
                // Starting a game needs a mobile number that Utilities accepts; otherwise
                // HomeActivity shows an update dialog with the verify-number message and no game
                // starts.
                if (!Utilities.isValidMobile(sessionManager.getMobile())){
                    homeActivity.showUpdateDialog(getString(R.string.you_need_to_verify_your_number));
                }else {
                    Intent intent = new Intent(getActivity(), StartGameActivity.class);
                    intent.putExtra("catageroies", "Easy");
                    startActivity(intent);
                }
                break;
            case R.id.layout_pastresults:
                startActivity(new Intent(getActivity(), MySubscription.class));
                break;
            case R.id.layout_rateus:
                startActivity(new Intent(getActivity(), Forum.class));
                break;
            // The exit tile opens the share dialog rather than closing anything.
            case R.id.layout_exit:
                showShareDialog();
                break;
            case R.id.layout_rewards:
                fragmentManager=getActivity().getSupportFragmentManager();
                fragmentTransaction=fragmentManager.beginTransaction();
                // commitAllowingStateLoss lets the swap go through even after the activity has
                // saved its state, where commit would throw; the change can then be lost if the
                // activity is restored.
                fragmentTransaction.replace(R.id.frame_main, new RewardFragment()).addToBackStack("R").commitAllowingStateLoss();
                break;
            case R.id.layout_subject:
                startActivity(new Intent(getActivity(), ProfileActivity.class));
                break;
            case R.id.cv_paper:
                startActivity(new Intent(getContext(), BonanzaGameActivity.class));
                break;
            case R.id.layout_winner:
                homeActivity.handleClick(7);
                break;

        }
    }

    /**
     * Builds an untitled custom dialog that neither Back nor an outside touch can cancel, so only
     * the cancel image or the share image closes it. Sharing sends plain text through a system
     * chooser: the invitation string, a space, then the session's short URL.
     */
    public void showShareDialog(){
        final Dialog dialog=new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_pop_up);
        ImageView imageView_back=(ImageView)dialog.findViewById(R.id.iv_cancel);
        ImageView imageView_share=(ImageView)dialog.findViewById(R.id.iv_share);
        Glide.with(this).load(R.drawable.bg_share_dialog).into(imageView_share);
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        imageView_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Invite and Earn");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invitation_message) + " " + sessionManager.getShorturl());
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        dialog.show();
        // The window is resized after show(), using dimension resources converted to pixels and
        // truncated to int.
        int dialogHeight = (int) getResources().getDimension(R.dimen.dialog_hight);
        int dialogWidth = (int) getResources().getDimension(R.dimen.dialog_width);
        dialog.getWindow().setLayout(dialogWidth, dialogHeight);

    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
