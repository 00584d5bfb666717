/*
 * Shows the user's wallet balance, reward points and two unit counts from the server, and opens
 * the matching screen when one of the five tiles is tapped. onCreateView sets up the tiles and
 * their listeners, then binds the four text views those listeners read. onResume runs getWallet on
 * each resume; it posts the user id and writes the JSON reply into those text views. The tap
 * handlers copy what the views show into intent extras, so the next screen receives the values
 * from the last reply.
 */
package talents.learnearn.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

import talents.learnearn.Activity.CouponsActivity;
import talents.learnearn.Activity.ReedemSubscription;
import talents.learnearn.Activity.TransferToWallet;
import talents.learnearn.Activity.WallettoPaytm;
import talents.learnearn.LearnEarn;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;

//in reward fragment people check for details related rewards
public class RewardFragment extends Fragment{
    /**
     * Created in onCreateView; getParams reads the user id from it when Volley builds the request
     * body.
     */
    SessionManager sessionManager;
    AppController appController;
    /**
     * One dialog for getWallet: shown before the request is queued and dismissed by whichever
     * listener, success or error, runs.
     */
    Dialog progressDialog;
    TextView txtewallet,txtpoints;
    TextView txtnovice,txtpro;
    public RewardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_reward, container, false);
        // Must be set here because onResume, which runs after onCreateView, uses it to check the
        // network.
        appController=new AppController(getActivity());
        progressDialog=appController.initProgressDialog(getActivity());
        getActivity().setTitle("Rewards");

        RelativeLayout one=(RelativeLayout) view.findViewById(R.id.one);
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent=new Intent(getActivity(),WallettoPaytm.class);
               // Passes the CharSequence shown in the wallet view, not a parsed number, so the
               // next screen gets exactly the text from the last reply.
               intent.putExtra("amount",txtewallet.getText());
               startActivity(intent);
            }
        });
        RelativeLayout five=(RelativeLayout) view.findViewById(R.id.five);
        five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),CouponsActivity.class);
                startActivity(intent);
            }
        });
        RelativeLayout two=(RelativeLayout) view.findViewById(R.id.two);
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the text through int keeps the extra a whole number; text that is not
                // one, e.g. "12.5" or empty, makes parseInt throw NumberFormatException inside
                // this click handler.
                int points = Integer.parseInt(txtpoints.getText().toString());
                Intent intent = new Intent(getActivity(), TransferToWallet.class);
                intent.putExtra("points", String.valueOf(points));
                startActivity(intent);
            }
        });
        // Declared final so it can be referenced below, where it is disabled; a disabled view does
        // not deliver clicks, so this listener runs only once the view is enabled.
        final RelativeLayout three=(RelativeLayout) view.findViewById(R.id.three);
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int points=Integer.parseInt(txtpoints.getText().toString());
                Intent intent = new Intent(getActivity(), ReedemSubscription.class);
                // Novice tile: the units extra is the count from the reply's Easy field; tile four
                // sends Pro with the Hard count instead.
                intent.putExtra("subtype", "Novice");
                intent.putExtra("units", txtnovice.getText().toString());
                intent.putExtra("points", String.valueOf(points));
                startActivity(intent);
            }
        });
        RelativeLayout four=(RelativeLayout) view.findViewById(R.id.four);
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int points=Integer.parseInt(txtpoints.getText().toString());
                final Intent intent = new Intent(getActivity(), ReedemSubscription.class);
                intent.putExtra("subtype", "Pro");
                intent.putExtra("units", txtpro.getText().toString());
                intent.putExtra("points", String.valueOf(points));
                startActivity(intent);
            }
        });

        // Bound after the listeners are attached; this works because the listeners read these
        // fields only on a tap, which comes after onCreateView returns.
        txtewallet=(TextView) view.findViewById(R.id.txtewallet);
        txtpoints=(TextView) view.findViewById(R.id.txtpoints);
        txtnovice=(TextView) view.findViewById(R.id.txtnovice);
        txtpro=(TextView) view.findViewById(R.id.txtpro);

        sessionManager=new SessionManager(getActivity());
        three.setClickable(false);
        three.setEnabled(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, so coming back from a transfer or redeem screen reloads the
        // balances.
        if(appController.isNetworkAvailable())
        {
            getWallet();
        }
        else
        {
            appController.showToast(getResources().getString(R.string.nointernet),getActivity());
        }

    }

    public void getWallet()
    {
        // Shown before queuing; both listeners dismiss it, so it stays up until a reply or a
        // Volley error arrives.
        progressDialog.show();
        StringRequest stringRequest=new StringRequest(Request.Method.POST,"https://admin.quizapp.example/Users/MyWallets",new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    // Dismissal is wrapped in its own try so that a failure there cannot skip the
                    // JSON parsing below.
                    if(progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                }catch (Exception e)
                {

                }
                try
                {
                    // Expects one object with EWallet, RewardWallet, Easy and Hard; getString
                    // throws at the first missing key, so views set before it are updated and the
                    // rest keep their old text.
                    JSONObject jsonObject=new JSONObject(response);
                    txtewallet.setText(jsonObject.getString("EWallet"));
                    txtpoints.setText(jsonObject.getString("RewardWallet"));
                    txtnovice.setText(jsonObject.getString("Easy"));
                    txtpro.setText(jsonObject.getString("Hard"));
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the dialog is dismissed; the views keep their
                // previous values and no message is shown.
                if(progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null values, so a null user id makes put throw rather than
                // send an empty field.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("userid", sessionManager.getUserID());
                return params;
            }
        };
        // With caching off, every resume goes to the server instead of reusing an earlier reply.
        stringRequest.setShouldCache(false);

        // 50000 ms initial timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The app's one queue that uses the pinned SSL socket factory for this host.
        RequestQueue requestQueue= LearnEarn.pinnedRequestQueue();
        requestQueue.add(stringRequest);
    }
}
