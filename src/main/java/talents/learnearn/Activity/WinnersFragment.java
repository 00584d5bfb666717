package talents.learnearn.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import talents.learnearn.Fragment.FreeFragment;
import talents.learnearn.Fragment.NoviceFragment;
import talents.learnearn.Fragment.ProFragment;
import talents.learnearn.R;

/**
 * Winners by plan: the Free, Novice and Pro winners as tabs. Each tab loads its own list and sets
 * the title to "Winners/" and the list's date.
 */
public class WinnersFragment extends AppCompatActivity {

    /**
     * "normal" makes the tabs load the latest winners (Payouts/getWinners); any other value loads the
     * all-time winners (Payouts/AllTimeWinners).
     */
    public static String mode = "normal";

    TabLayout tabLayout;
    ViewPager viewPager;
    Button btn_mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winners);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.winners_title);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        btn_mode = (Button) findViewById(R.id.btn_mode);

        viewPager.setAdapter(new WinnersPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        setModeText();

        btn_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = mode.equals("normal") ? "alltime" : "normal";
                setModeText();
                setTitle(R.string.winners_title);
                // A new adapter drops the current tabs, so each tab is created again and loads its
                // list for the new mode.
                int current = viewPager.getCurrentItem();
                viewPager.setAdapter(new WinnersPagerAdapter(getSupportFragmentManager()));
                viewPager.setCurrentItem(current, false);
            }
        });
    }

    /**
     * The button names the mode it switches to.
     */
    void setModeText() {
        btn_mode.setText(mode.equals("normal") ? R.string.winners_all_time : R.string.winners_latest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class WinnersPagerAdapter extends FragmentStatePagerAdapter {

        WinnersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FreeFragment();
                case 1:
                    return new NoviceFragment();
                default:
                    return new ProFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.winners_tab_free);
                case 1:
                    return getString(R.string.winners_tab_novice);
                default:
                    return getString(R.string.winners_tab_pro);
            }
        }
    }
}
