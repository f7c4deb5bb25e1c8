/*
 * Supplies eight fixed pages to a ViewPager, each a PageFragment for its position, with the title
 * taken from tabTitles at the same index.
 */
package com.synelix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 8;
    public String[] tabTitles;
    public ArrayList<PageFragment> registeredFragments;

    public SampleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        tabTitles = new String[] {"PLAYLISTS", "ARTISTS", "ALBUMS", "SONGS", "RECENT", "FOLDER", "GENRES", "MINI TRACKS"};
        registeredFragments = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
         PageFragment fragment = PageFragment.newInstance(position);
         // Every created fragment is appended, so registeredFragments follows the order of getItem
         // calls rather than page positions, and it grows with each call.
         registeredFragments.add(fragment);
         return fragment;
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        // position must be 0 to 7 to stay within the eight titles.
        return tabTitles[position];
    }

    public PageFragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    public int getRegisteredFragmentCount() {
        return registeredFragments.size();
    }
}
