/*
 * onCreateView inflates the layout, gives the ViewPager an adapter built on the child fragment
 * manager, and links the TabLayout to it, which takes its tab labels from getPageTitle. The view
 * and the pager are public fields, set only once the view is created.
 */
package com.zalnerix.socialnetwork.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnerix.socialnetwork.R;

/**
 * MainActivity's home: tabs for the posts, the favorites and the friends to chat with.
 */
public class TabsFragment extends Fragment {

    public View mView;
    public ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_tabs, container, false);
        viewPager = (ViewPager) mView.findViewById(R.id.tab_viewpager);
        tabLayout = (TabLayout) mView.findViewById(R.id.tabsLayout);
        // The pages are children of this fragment, so they go when MainActivity replaces it.
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        return mView;
    }

    /**
     * Inner, not static, because getPageTitle calls the fragment's getString, which needs the
     * fragment attached.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for a position, so
            // each page is created once and kept. Position 2, and anything past it, gives the chat
            // page.
            switch (position) {
                case 0:
                    return new HomeFragment();
                case 1:
                    return new FavoritesFragment();
                default:
                    return new FriendsChatFragment();
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle; raising it alone would repeat the
            // chat page.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_home);
                case 1:
                    return getString(R.string.title_favorites);
                default:
                    return getString(R.string.title_chat);
            }
        }
    }
}
