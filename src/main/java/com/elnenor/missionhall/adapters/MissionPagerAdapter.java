/*
 * Pager adapter that serves fragments and their tab titles from two parallel lists. getCount
 * returns 0 while fragments is null. getItem and getPageTitle index the lists directly, so titles
 * needs an entry for every fragment position.
 */
package com.elnenor.missionhall.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * fragment页签的适配器
 */

public class MissionPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = MissionPagerAdapter.class.getSimpleName();
    private List<Fragment> fragments;
    private List<String> titles;

    protected MissionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
