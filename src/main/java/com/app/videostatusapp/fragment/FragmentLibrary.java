/*
 * Hosts the downloaded, watched and favourite lists as three pages of a ViewPager under a
 * TabLayout with three matching labels. The tabs and the pager are kept in step in both
 * directions: swiping moves the tab indicator, and tapping a tab changes the page. The lifecycle
 * and BaseFragment overrides here only call super or do nothing.
 */
package com.app.videostatusapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.myapp.video.apps.videostatus.R;

public class FragmentLibrary extends BaseFragment {

    TabLayout tabLayout;
    ViewPager viewPager;
    Context context;
    Activity activity;


    public static FragmentLibrary newInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        FragmentLibrary frag = new FragmentLibrary();
        frag.setArguments(args);
        return frag;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        context = getContext();
        activity = getActivity();
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.libraryTabs);

        // Tab order must match the page indices in MyPagerAdapter.getItem: 0 Downloads, 1 Watch, 2
        // Favourite.
        tabLayout.addTab(tabLayout.newTab().setText("Downloads"));
        tabLayout.addTab(tabLayout.newTab().setText("Watch"));
        tabLayout.addTab(tabLayout.newTab().setText("Favourite"));

        // The pages are attached through this fragment's child manager, so their views go and
        // come back with this fragment's view.
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(myPagerAdapter);

        // With three pages and a limit of 3 on each side, all pages stay created once loaded, and
        // swiping does not destroy their views.
        viewPager.setOffscreenPageLimit(3);

        // Moves the tab selection when the user swipes the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions map one-to-one to page indices, because both run from 0 to 2 in
                // the same order.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }


    class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // getCount returns 3, so only indices 0 to 2 are requested, and the null default is
            // never reached by the pager.
            switch (pos) {
                case 0:
                    return FragmentDownloaded.newInstance(0);
                case 1:
                    return FragmentWatched.newInstance(1);
                case 2:
                    return FragmentFavourite.newInstance(2);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Empty titles: the visible tab labels come from the addTab calls in onCreateView.
            return "";
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    /**
     * No action, because this fragment has no list of its own to reload.
     */
    @Override
    public void fragmentBecameVisible() {
    }

    @Override
    public void onFabGoToTopClicked() {
    }
}
