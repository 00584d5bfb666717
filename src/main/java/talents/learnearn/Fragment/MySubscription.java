/*
 * Shows the subscription plans as three tabs: Novice, Pro and special. ViewPagerAdapter keeps
 * fragments and titles in two parallel lists filled by addFragment in tab order; the ViewPager
 * takes pages from getItem and TabLayout takes labels from getPageTitle. When the "special" extra
 * is true the pager opens on tab index 2, the special plans.
 */
package talents.learnearn.Fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.ArrayList;

import talents.learnearn.R;

/**
 * The plans screen: Novice, Pro and special plans as tabs. The extra "special"=true opens the
 * special plans.
 */
public class MySubscription extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_subscription);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("My Subscription");
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The order of the addFragment calls fixes the tab positions; the "special" extra relies
        // on the special tab being added third.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new NSubscriptions(), "Novice");
        adapter.addFragment(new PSubscriptions(), "Pro");
        adapter.addFragment(new ServicesSpecialSubscriptions(), "Special");
        viewPager.setAdapter(adapter);
        // All three lists stay loaded, so switching tabs does not fetch again
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        // Without the extra the default false leaves the pager on Novice.
        if (getIntent().getBooleanExtra("special", false)) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel: addFragment grows both together, so index i in
         * getPageTitle names the fragment at index i in getItem.
         */
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
         * that position yet.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
