/*
 * Runs the signed-in home screen. It has a drawer holding a NavigationView menu and an expandable
 * list menu, and both menus either swap fragments into the main frame or start other activities.
 * Notification intents are turned into menu positions and passed to the same handleClick
 * dispatcher. Starting a game needs a valid mobile number in SessionManager; without one, a number
 * dialog leads to an OTP send (request 100), then OTP entry by hand or by local broadcast, then a
 * number update (request 101), all tied together through OnResponse and the shared fields
 * mobileNumberToUpdate and otp. The instance field, set in onResume and cleared in onStop, makes
 * the broadcast receiver and OnResponse do nothing after the screen stops.
 */
package talents.learnearn.Activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.paytm.pgsdk.Log;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import talents.learnearn.Bonanza.BonanzaGameDialog;
import talents.learnearn.Bonanza.BonanzaWinnerDialog;
import talents.learnearn.Fragment.Aboutus;
import talents.learnearn.Fragment.Contactus;
import talents.learnearn.Fragment.Dashboard;
import talents.learnearn.Fragment.Help;
import talents.learnearn.Fragment.MyAccountFragment;
import talents.learnearn.Fragment.MySubscription;
import talents.learnearn.Fragment.PassResultFragment;
import talents.learnearn.Fragment.PricingPolicy;
import talents.learnearn.Fragment.PrivacyPolicy;
import talents.learnearn.Fragment.Refund;
import talents.learnearn.Fragment.RewardFragment;
import talents.learnearn.Fragment.TermsConditions;
import talents.learnearn.R;
import talents.learnearn.Server.NetworkResponseListner;
import talents.learnearn.Server.VolleyRequest;
import talents.learnearn.Util.AppController;
import talents.learnearn.Util.SessionManager;
import talents.learnearn.Util.Utilities;
import talents.learnearn.config.Constants;
import talents.learnearn.menu.ExpandableListAdapter;
import talents.learnearn.menu.ExpandedMenuModel;
import talents.learnearn.service.DeleteTokenService;

/**
 * Acts as its own Volley listener, so every request it sends with this as the listener reports
 * back to OnResponse or OnError, keyed by request id.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, NetworkResponseListner {

    /**
     * Static, so its value is shared with any other code reading HomeActivity.current; this class
     * only resets it to empty on each NavigationView selection.
     */
    public static String current = "";
    /**
     * Static name of the last section opened, set only for Dashboard and Account; onCreate looks
     * up a fragment by this name when restoring from saved state, and being static it outlives the
     * activity instance.
     */
    public static String currentfragment = "";
    private DrawerLayout mDrawerLayout;
    DrawerLayout drawer;
    ImageView imageView;
    TextView txt_usernmae;
    Toolbar toolbar;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    ExpandableListView expandableList;
    ExpandableListAdapter mMenuAdapter;
    List<ExpandedMenuModel> listDataHeader;
    HashMap<ExpandedMenuModel, List<ExpandedMenuModel>> listDataChild;
    public ImageView headerImage;
    /**
     * Verification code for the number update, filled either from the OTP broadcast or from the
     * OTP dialog, then sent by UpdatePhoneNumber.
     */
    String otp = "";
    /**
     * Non-null only between onResume and onStop; the receiver and OnResponse return early while it
     * is null.
     */
    HomeActivity instance;
    /**
     * Number awaiting verification; a non-blank value means an update is in progress, which is
     * what lets an incoming OTP broadcast trigger UpdatePhoneNumber. It is cleared to empty after
     * a successful update.
     */
    String mobileNumberToUpdate = "";
    /**
     * One progress dialog shared by the whole number update flow, shown before each request and
     * dismissed on each response path.
     */
    private Dialog progressDialog;
    /**
     * Listens for the local broadcast action "otp" while registered between onResume and onPause;
     * the intent's "message" extra is taken as the code.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "otp received");
            if (instance == null) {
                return;
            }
            if (intent.getAction().equalsIgnoreCase("otp")) {
                otp = intent.getStringExtra("message");
                // A code that arrives while no number is pending is still stored in otp, but
                // nothing is sent.
                if (mobileNumberToUpdate.trim().length() != 0) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Submits at once so the user need not type the code; UpdatePhoneNumber also
                    // closes the OTP dialog if it is open.
                    UpdatePhoneNumber();
                }
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // From here until the next onResume, network responses and OTP broadcasts are ignored.
        instance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra reads as 0, and a type matching no case does nothing. The values passed
        // are handleClick menu positions: SUBSCRIPTION_NOTIFICATION and
        // BEFORE_SUB_EXPIRY_NOTIFICATION both go to 2 (subscription screen), RESULT_NOTIFICATION
        // goes to 7 (bonanza winners), and the referral and redeem types all go to 6 (rewards).
        int notifType = intent.getIntExtra("notiftype", 0);
        switch (notifType) {

            case Constants.WELCOME_NOTIFICATION:
                handleClick(0);
                break;
            case Constants.SUBSCRIPTION_NOTIFICATION:
                handleClick(2);
                break;
            case Constants.POINT_NOTIFICATION:
                handleClick(4);
                break;
            case Constants.BEFORE_SUB_EXPIRY_NOTIFICATION:
                handleClick(2);
                break;
            case Constants.REFERRAL_JOIN_NOTIFICATION:
                handleClick(6);
                break;
            case Constants.REFERRAL_SUB_NOTIFICATION:
                handleClick(6);//reward
                break;
            case Constants.RESULT_NOTIFICATION:
                handleClick(7);
                break;
            case Constants.REDEEM_CASH:
                handleClick(6);
                break;
            case Constants.REDEEM_POINT:
                handleClick(6);
                break;
            case Constants.SHARE:
                handleClick(5); //invite and earn
                break;
            default:
                break;
        }

    }

    private AppController appController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The progress dialog is created once here and reused by every request in the number
        // update flow.
        appController = new AppController(this);
        progressDialog = appController.initProgressDialog(this);
        /**
         * Drawer Layout
         **/
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Links the toolbar's drawer button to the drawer; syncState then sets the icon to match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        mDrawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list leaves the menu icons in their own colors.
        navigationView.setItemIconTintList(null);

        headerImage = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.imageView);
        expandableList = (ExpandableListView) findViewById(R.id.navigationmenu);
        if (navigationView != null) {
            // Replaces the listener set a few lines above with one that also checks the item and
            // closes the drawer before delegating.
            setupDrawerContent(navigationView);
        }

        // The lists must exist before the adapter is built, because its constructor receives them.
        prepareListData();
        mMenuAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, expandableList);


        expandableList.setAdapter(mMenuAdapter);

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                handleChildClick(groupPosition, childPosition);
                // handleChildClick does the navigation; returning false leaves the click to the
                // list's default handling.
                return false;
            }
        });
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // Returning true consumes the click, so the list never expands a group by itself;
                // handleClick expands or collapses position 9 on its own.
                handleClick(groupPosition);

                return true;
            }
        });

        sessionManager = new SessionManager(this);
        String url = sessionManager.getImage();
        // The stored image name is appended to a fixed base path and drawn into the drawer header
        // at 250x250, with a placeholder until it loads. Any exception thrown while setting up the
        // load is swallowed so the screen still opens.
        try {
            Picasso.with(HomeActivity.this).load("https://admin.app-host.example/images/" + url)
                    .resize(250, 250).placeholder(R.drawable.userimage).into(headerImage);
        } catch (Exception e) {

        }

        fragmentManager = getSupportFragmentManager();

        // On a fresh start the Dashboard goes into the frame and onto the back stack. This gives
        // the single entry that onBackPressed keeps, since it pops only while more than one entry
        // exists.
        if (savedInstanceState == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new Dashboard()).addToBackStack("D").commit();
        } else {
            // After recreation, looks for a fragment by the name held in the static
            // currentfragment.
            Fragment fragment = fragmentManager.findFragmentByTag(currentfragment);
            if (fragment != null) {
                fragmentTransaction.replace(R.id.frame_main, fragment).commit();
            }
        }
        imageView = (ImageView) findViewById(R.id.imageView);

        txt_usernmae = (TextView) findViewById(R.id.txt_usernmae);


        // An activity opened from a notification sends its type through the same switch used for
        // notification intents that arrive later.
        if (this.getIntent() != null && getIntent().hasExtra("notiftype")) {
            onNewIntent(this.getIntent());
        }
        // Runs on each creation of the activity, including recreation.
        showBonanza();
    }

    /**
     * With the session's bonanza flag off, the winners screen is shown only on a Monday or Tuesday
     * by the device calendar; with the flag on, the bonanza game dialog is shown on any day.
     */
    void showBonanza() {
        Calendar calendar = Calendar.getInstance();
        if (!sessionManager.isBonanza()) {
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
                showBonanzaWinners();
        } else {
            BonanzaGameDialog dialog = BonanzaGameDialog.newInstance("title");
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    void showBonanzaWinners() {

        // The winners screen is an activity, opened with a slide animation.
        startActivity(new Intent(HomeActivity.this,BonanzaWinnerDialog.class));
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    SessionManager sessionManager;

    /**
     * Navigation Item Click Handling
     **/
    private void setupDrawerContent(NavigationView navigationView) {

        // setChecked highlights the chosen item, and all drawers close before HomeActivity's own
        // handler runs, which closes the start drawer again.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);
                        mDrawerLayout.closeDrawers();
                        return HomeActivity.this.onNavigationItemSelected(menuItem);
                    }
                });
    }

    /**
     * Expandable Navigation item click handler
     **/
    public void handleClick(int position) {

        // Positions are group indexes of the expandable menu and are also used by onNewIntent: 0
        // Dashboard, 1 account, 2 subscription screen, 3 start game, 4 pass results, 5 invite
        // dialog, 6 rewards, 7 bonanza winners, 8 forum, 10 contact, 11 logout; 9 and 12 open
        // nothing.
        if (position == 0) {
            // Only this branch records currentfragment; the others leave it as it was.
            currentfragment = "Dashboard";
            /**
             * Dashboard Fragment
             */
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new Dashboard()).addToBackStack("Dashboard").commit();
            toolbar.setTitle(R.string.my_home);

        } else if (position == 1) {
            /**
             * My Account Fragment
             */
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new MyAccountFragment()).addToBackStack("SU").commit();
            toolbar.setTitle(R.string.my_account);

        } else if (position == 2) {

            // Subscription is a separate activity, so the frame and the toolbar title stay as they
            // were.
            Intent intent = new Intent(HomeActivity.this, MySubscription.class);
            startActivity(intent);


        } else if (position == 3) {
            // Opens the game only if a valid mobile number is stored; otherwise it starts the
            // number update flow with this prompt.
            startGame(getString(R.string.you_need_to_verify_your_number));

        } else if (position == 4) {
            /**
             * My Pass Result Fragment
             */
            fragmentTransaction = fragmentManager.beginTransaction();
            // Unlike the other branches, this uses commitAllowingStateLoss, so it does not throw
            // when called after the activity has saved its state.
            fragmentTransaction.replace(R.id.frame_main, new PassResultFragment()).addToBackStack("SU").commitAllowingStateLoss();
            toolbar.setTitle(R.string.pass_result);

        } else if (position == 12) {
            // no action for this item

        } else if (position == 11) {
            /**
             * User account logout
             */
            logout();
        } else if (position == 10) {
            /**
             * Contact us
             */
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new Contactus()).addToBackStack("CN").commit();
            toolbar.setTitle(R.string.contact);
        } else if (position == 5) {
            /**
             * Invite Friend
             */

            final Dialog dialog = new Dialog(HomeActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.share_pop_up);

            ImageView iv_cancel = (ImageView) dialog.findViewById(R.id.iv_cancel);
            ImageView iv_share = (ImageView) dialog.findViewById(R.id.iv_share);

            Glide.with(HomeActivity.this).load(R.drawable.bg_share_dialog).into(iv_share);

            iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Neither back nor an outside tap closes the invite dialog; only the cancel or share
            // images do.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "Invite and Earn");
                    // The shared text is the invitation string, a space, and the user's short link
                    // from the session.
                    i.putExtra(Intent.EXTRA_TEXT, getString(R.string.invitation_message) + " " + sessionManager.getShorturl());
                    startActivity(Intent.createChooser(i, "Share via"));
                }
            });
            dialog.show();
            // The dimensions are read in pixels and truncated to int before the dialog window is
            // sized.
            int height = (int) getResources().getDimension(R.dimen.dialog_hight);
            int width = (int) getResources().getDimension(R.dimen.dialog_width);
            dialog.getWindow().setLayout(width, height);


        } else if (position == 6) {
            /**
             * Reward Fragment
             */
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new RewardFragment()).addToBackStack("CN").commit();
            toolbar.setTitle(R.string.reward);
        } else if (position == 8) {

            // The forum opens as its own activity.
            startActivity(new Intent(HomeActivity.this, Forum.class));


        } else if (position == 7) {
            showBonanzaWinners();
        }

        // Every position except 9 closes the drawer. Position 9, the only group given children in
        // prepareListData, toggles its child list instead.
        if (position != 9) {

            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (expandableList.isGroupExpanded(position)) {
                expandableList.collapseGroup(position);
            } else {
                expandableList.expandGroup(position);
            }
        }
    }

    /**
     * Preparing the list data
     */

    private void prepareListData() {
        // Both menu structures are rebuilt from scratch on each call.
        listDataHeader = new ArrayList<ExpandedMenuModel>();
        listDataChild = new HashMap<ExpandedMenuModel, List<ExpandedMenuModel>>();

        // Headers come from two parallel resource arrays matched by index, names from main and
        // icons from mainitems; header i is handleClick position i.
        String[] array = getResources().getStringArray(R.array.main);
        TypedArray imgs = getResources().obtainTypedArray(R.array.mainitems);
        // Adding header data
        for (int i = 0; i < array.length; i++) {
            ExpandedMenuModel item = new ExpandedMenuModel();
            item.setIconName(array[i]);
            // Each index of mainitems must hold a drawable, because the id is passed straight to
            // getDrawable.
            item.setIconImg(getResources().getDrawable(imgs.getResourceId(i, -1)));
            listDataHeader.add(item);
        }

        ExpandedMenuModel account = new ExpandedMenuModel();
        account.setIconName(getResources().getString(R.string.my_account));
        account.setIconImg(getResources().getDrawable(R.drawable.account));
        List<ExpandedMenuModel> AccountModel = new ArrayList<>();
        AccountModel.add(account);

        ExpandedMenuModel results = new ExpandedMenuModel();
        results.setIconName(getResources().getString(R.string.pass_result));
        results.setIconImg(getResources().getDrawable(R.drawable.results));
        AccountModel.add(results);

        // Children of the settings group. Their order (0 about, 1 privacy, 2 pricing, 3 terms, 4
        // refund, 5 FAQ, 6 help) is the child position that handleChildClick checks.
        List<ExpandedMenuModel> SettingsModel = new ArrayList<>();

        ExpandedMenuModel about = new ExpandedMenuModel();
        about.setIconName(getResources().getString(R.string.aboutus));
        about.setIconImg(getResources().getDrawable(R.drawable.about));
        SettingsModel.add(about);

        ExpandedMenuModel privacy = new ExpandedMenuModel();
        privacy.setIconName(getResources().getString(R.string.privacy_policy));
        privacy.setIconImg(getResources().getDrawable(R.drawable.privacy));
        SettingsModel.add(privacy);

        ExpandedMenuModel pricingpolicy = new ExpandedMenuModel();
        pricingpolicy.setIconName(getResources().getString(R.string.pricing_policy));
        pricingpolicy.setIconImg(getResources().getDrawable(R.drawable.privacy));
        SettingsModel.add(pricingpolicy);

        ExpandedMenuModel terms = new ExpandedMenuModel();
        terms.setIconName(getResources().getString(R.string.term_condition));
        terms.setIconImg(getResources().getDrawable(R.drawable.terms));
        SettingsModel.add(terms);

        ExpandedMenuModel refund = new ExpandedMenuModel();
        refund.setIconName(getResources().getString(R.string.refund));
        refund.setIconImg(getResources().getDrawable(R.drawable.privacy));
        SettingsModel.add(refund);

        ExpandedMenuModel faq = new ExpandedMenuModel();
        faq.setIconName(getResources().getString(R.string.faq));
        faq.setIconImg(getResources().getDrawable(R.drawable.faq));
        SettingsModel.add(faq);

        ExpandedMenuModel help = new ExpandedMenuModel();

        help.setIconName(getResources().getString(R.string.help));
        help.setIconImg(getResources().getDrawable(R.drawable.help));
        SettingsModel.add(help);

        // Keys the children by the header object at index 9, so main must have at least ten
        // entries.
        listDataChild.put(listDataHeader.get(9), SettingsModel);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered once at a time.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Every selection clears current before dispatching on the item id.
        current = "";
        if (id == R.id.nav_myaccount) {
            currentfragment = "Account";
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new MyAccountFragment()).addToBackStack("Account").commit();
            toolbar.setTitle(R.string.my_account);
        }  else if (id == R.id.nav_mysubscription) {

            // Opens the subscription screen as an activity, as handleClick position 2 does.
            Intent intent = new Intent(HomeActivity.this, MySubscription.class);
            startActivity(intent);

        } else if (id == R.id.nav_myhome) {
            currentfragment = "Dashboard";
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new Dashboard()).addToBackStack("Dashboard").commit();
            toolbar.setTitle(R.string.my_home);

        } else if (id == R.id.nav_startexam) {

            startGame(getString(R.string.you_need_to_verify_your_number));

        } else if (id == R.id.nav_passresult) {

            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new PassResultFragment()).addToBackStack("P").commit();
            toolbar.setTitle(R.string.pass_result);

        } else if (id == R.id.nav_rewards) {

            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new RewardFragment()).addToBackStack("R").commit();
            toolbar.setTitle(R.string.reward);

        } else if (id == R.id.nav_logout) {

            // Logout asks for confirmation first; only YES signs out.
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setTitle(R.string.app_name)
                    .setMessage(R.string.logout_message)
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Login type 2 signs out of Facebook and type 1 out of Firebase; other
                            // values skip both. The token service, notification clearing, session
                            // clear and return to login always run.
                            if (sessionManager.getLoginWith() == 2) {
                                LoginManager.getInstance().logOut();
                            } else if (sessionManager.getLoginWith() == 1) {
                                FirebaseAuth.getInstance().signOut();
                            }
                            Intent i = new Intent(HomeActivity.this, DeleteTokenService.class);
                            HomeActivity.this.startService(i);

                            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.cancelAll();
                            sessionManager.clear();
                            Intent intent = new Intent(HomeActivity.this, Login_Activity.class);
                            startActivity(intent);
                            // finish removes the home screen, so pressing back from the login
                            // screen does not return here.
                            finish();


                        }
                    });
            builder.create().show();


        } else if (id == R.id.nav_faq) {
            startActivity(new Intent(HomeActivity.this, FAQActivity.class));
        }else if (id == R.id.nav_contact) {

            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new Contactus()).addToBackStack("CN").commit();
            toolbar.setTitle(R.string.contact);

        } else if (id == R.id.nav_privacy_policy) {

            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new PrivacyPolicy()).addToBackStack("P").commit();
            toolbar.setTitle(R.string.privacy_policy);

        } else if (id == R.id.nav_aboutus) {

            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new Aboutus()).addToBackStack("a").commit();
            toolbar.setTitle(R.string.aboutus);

        } else if (id == R.id.nav_help) {

            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new Help()).addToBackStack("h").commit();
            toolbar.setTitle(R.string.help);

        }  else if (id == R.id.nav_terms_conditions) {

            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new TermsConditions()).addToBackStack("t").commit();
            toolbar.setTitle(R.string.term_condition);
        } else if (id == R.id.nav_refund) {

            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new Refund()).addToBackStack("t").commit();
            toolbar.setTitle(R.string.refund);

        } else if (id == R.id.nav_invite) {
            Intent intent = new Intent(HomeActivity.this, InviteEarn.class);
            startActivity(intent);

        }else if (id == R.id.nav_forum) {
            Intent intent = new Intent(HomeActivity.this, Forum.class);
            startActivity(intent);

        }else if (id==R.id.nav_winners)
        {
            // nav_winners starts WinnersFragment as an activity through startActivity.
            startActivity(new Intent(HomeActivity.this,WinnersFragment.class));
        }
        // Every branch, including unknown ids, closes the drawer and reports the item as handled.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Expandable Menu Child item click handler
     **/
    private void handleChildClick(int grpPos, int chldPos) {

        // grpPos is the group index and chldPos the index within that group's child list, so
        // settings children are matched by their order in SettingsModel.
        if (grpPos == 1 && chldPos == 0) {
            currentfragment = "Account";
            /**
             * My Account fragment
             */
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new MyAccountFragment()).addToBackStack("Account").commit();
            toolbar.setTitle(R.string.my_account);
        } else if (grpPos == 1 && chldPos == 1) {
            /**
             * Pass Result Fragment
             */
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new PassResultFragment()).addToBackStack("P").commit();
            toolbar.setTitle(R.string.pass_result);

        } else if (grpPos == 1 && chldPos == 2) {
            /**
             * Reward Fragment
             */
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new RewardFragment()).addToBackStack("R").commit();
            toolbar.setTitle(R.string.reward);

        } else if (grpPos == 9 && chldPos == 5) {
            /**
             * FAQ
             */
            startActivity(new Intent(HomeActivity.this, FAQActivity.class));

        } else if (grpPos == 9 && chldPos == 1) {
            /**
             * Privacy  Policy
             */
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new PrivacyPolicy()).addToBackStack("P").commit();
            toolbar.setTitle(R.string.privacy_policy);

        } else if (grpPos == 9 && chldPos == 0) {
            /**
             * About Us
             */
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new Aboutus()).addToBackStack("a").commit();
            toolbar.setTitle(R.string.aboutus);
        } else if (grpPos == 9 && chldPos == 2) {

            /**
             * Pricing Policy
             */
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new PricingPolicy()).addToBackStack("pp").commit();
            toolbar.setTitle(R.string.pricing_policy);
        } else if (grpPos == 9 && chldPos == 6) {
            /**
             * Help
             */
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new Help()).addToBackStack("h").commit();
            toolbar.setTitle(R.string.help);
        } else if (grpPos == 9 && chldPos == 3) {

            /**
             * Terms And Conditions
             */
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new TermsConditions()).addToBackStack("t").commit();
            toolbar.setTitle(R.string.term_condition);

        } else if (grpPos == 9 && chldPos == 4) {
            /**
             * Refund
             */
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_main, new Refund()).addToBackStack("t").commit();
            toolbar.setTitle(R.string.refund);
        }

        // Collapses the clicked group before closing the drawer, so the menu reopens folded.
        expandableList.collapseGroup(grpPos);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Set by the first back press at the bottom of the stack and cleared 2000 ms later; a second
     * press within that window finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;


    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);

        } else {
            // With Dashboard and then Contact opened, the count is 2 and back returns to
            // Dashboard; at a count of 1 the exit toast appears instead.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                if (doubleBackToExitPressedOnce) {
                    finish();
                    return;
                }

                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();
                // The Handler is created on the main thread and runs the reset there, so the flag
                // is read and written on one thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered every time the screen resumes (and unregistered in onPause),
        // and instance is set here so callbacks act again.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("otp"));
        instance = HomeActivity.this;
        // Each resume checks the session: a logged-out user is sent to login and this screen
        // closes; otherwise the header image is reloaded, picking up any change made while away.
        if (!sessionManager.isLoggedIn()) {
            finish();
            startActivity(new Intent(HomeActivity.this, Login_Activity.class));
        } else {
            String url = sessionManager.getImage();
            try {
                Picasso.with(HomeActivity.this).load("https://admin.app-host.example/images/" + url)
                        .resize(250, 250).placeholder(R.drawable.userimage).into(headerImage);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no options items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The home button opens the start drawer.
        if (id == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);

    }


    private Dialog updateNumberDialog;


    /**
     * Prompts for a new mobile number, using message as the dialog title.
     */
    public void showUpdateDialog(String message) {
        updateNumberDialog = new Dialog(HomeActivity.this);
        updateNumberDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateNumberDialog.setContentView(R.layout.dialog_enter_otp);
        TextView tv_cancel = (TextView) updateNumberDialog.findViewById(R.id.tv_cancel);
        TextView tv_done = (TextView) updateNumberDialog.findViewById(R.id.tv_done);
        TextView tv_title = (TextView) updateNumberDialog.findViewById(R.id.tv_title);
        tv_title.setText(message);
        final EditText et_mobile = (EditText) updateNumberDialog.findViewById(R.id.et_mobile);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateNumberDialog.dismiss();
            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed input must have at least 10 characters and pass
                // Utilities.isValidMobile; for example, a 9-digit entry fails the length check
                // before the helper is called.
                if (et_mobile.getText().toString().trim().length() < 10 || !Utilities.isValidMobile(et_mobile.getText().toString().trim())) {
                    Toast.makeText(HomeActivity.this, "Please specify a valid mobile number", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stores the text as typed, without trimming; request 100 carries it, and
                // OnResponse later replaces it with the mobile value from the request's query map.
                mobileNumberToUpdate = et_mobile.getText().toString();
                updateNumberDialog.dismiss();
                progressDialog.show();
                // Request id 100 marks this as the OTP send when OnResponse handles the reply.
                VolleyRequest.SendOTP(HomeActivity.this, 100, mobileNumberToUpdate, HomeActivity.this);
            }
        });
        updateNumberDialog.show();
    }

    private Dialog enterOtpDialog;

    /**
     * Shows a dialog for typing the OTP by hand; the broadcast receiver can supply the code
     * instead.
     */
    public void showEnterOtpDialog() {
        enterOtpDialog = new Dialog(HomeActivity.this);
        enterOtpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        enterOtpDialog.setContentView(R.layout.dialog_update_number);
        TextView tv_cancel = (TextView) enterOtpDialog.findViewById(R.id.tv_cancel);
        TextView tv_done = (TextView) enterOtpDialog.findViewById(R.id.tv_done);
        final EditText otpEditText = (EditText) enterOtpDialog.findViewById(R.id.et_mobile);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterOtpDialog.dismiss();
            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A trimmed code under 4 characters is refused, e.g. "123"; "1234" or longer goes
                // on.
                if (otpEditText.getText().toString().trim().length() < 4) {
                    Toast.makeText(HomeActivity.this, "Please specify a valid OTP", Toast.LENGTH_SHORT).show();
                } else {
                    enterOtpDialog.dismiss();
                    otp = otpEditText.getText().toString().trim();
                    UpdatePhoneNumber();
                }
            }
        });
        enterOtpDialog.show();
    }

    /**
     * Needs both mobileNumberToUpdate and otp set. It sends them as request 101 and closes the OTP
     * dialog if the code came by broadcast while the dialog was open.
     */
    public void UpdatePhoneNumber() {
        if (enterOtpDialog != null && enterOtpDialog.isShowing()) {
            enterOtpDialog.dismiss();
        }
        progressDialog.show();
        VolleyRequest.UpdateNumber(this, 101, mobileNumberToUpdate, otp, this);
    }

    @Override
    public void OnResponse(int requestid, String response, Map<String, String> query) {
        // Ignores responses once the activity has stopped; the progress dialog is then left as it
        // was.
        if (instance == null) {
            return;
        }
        try {
            if (requestid == 100) {
                // Request 100 returns plain text: "success" moves on to OTP entry, and "6" means
                // the number is already registered.
                if (response.equalsIgnoreCase("success")) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    mobileNumberToUpdate = query.get("mobile");
                    showEnterOtpDialog();
                } else if (response.equalsIgnoreCase("6")) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // startGame still finds no valid saved number, so it reopens the number dialog
                    // with this message as its title.
                    startGame("This number is already registered, please use another number.");
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(HomeActivity.this, "Could not send the OTP, please try again.", Toast.LENGTH_SHORT).show();
                }
            } else if (requestid == 101) {
                // Request 101 returns JSON. Success needs output true and ErrorCode equal to
                // Constants.SUCCESS, with missing keys read as false and -1.
                JSONObject responseObj = new JSONObject(response);
                if (responseObj.optBoolean("output", false) && responseObj.optInt("ErrorCode", -1) == Constants.SUCCESS) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    sessionManager.setMobile(mobileNumberToUpdate);
                    mobileNumberToUpdate = "";
                    // With the new number saved, startGame now passes its check and opens
                    // StartGameActivity.
                    startGame("");
                } else {
                    // On failure only the progress dialog closes; no message is shown, and the
                    // flow must be started again.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

        } catch (JSONException e) {
            // A malformed reply closes the progress dialog rather than leaving it showing.
            e.printStackTrace();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void OnError(int requestid, VolleyError error) {
        // Any failed request, whatever its id, closes the progress dialog and shows the same
        // toast; unlike OnResponse, this runs even after onStop.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(HomeActivity.this, "Server Not Responding", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private String TAG = HomeActivity.class.getSimpleName();

    /**
     * Every start-game path goes through here: a valid stored number opens StartGameActivity;
     * otherwise title becomes the number dialog's prompt.
     */
    void startGame(String title) {

        if (!Utilities.isValidMobile(sessionManager.getMobile())) {
            showUpdateDialog(title);
        } else {
            Intent intent = new Intent(HomeActivity.this, StartGameActivity.class);
            startActivity(intent);
        }


    }

    /**
     * Same confirm and sign-out steps as the drawer's logout item, except that notifications are
     * cancelled before the token service starts.
     */
    public void logout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.logout_message)

                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (sessionManager.getLoginWith() == 2) {
                            LoginManager.getInstance().logOut();
                        } else if (sessionManager.getLoginWith() == 1) {
                            FirebaseAuth.getInstance().signOut();
                        }
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancelAll();
                        Intent i = new Intent(HomeActivity.this, DeleteTokenService.class);
                        startService(i);
                        sessionManager.clear();
                        Intent intent = new Intent(HomeActivity.this, Login_Activity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        builder.create().show();
    }

}
