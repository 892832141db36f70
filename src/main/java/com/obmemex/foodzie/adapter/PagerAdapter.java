/*
 * Creates the main screen's tab fragments on demand, one fragment class per position from 0 to 2.
 * Each gets an arguments bundle holding the user id read from preferences at that moment.
 * numOfTabs only sets the page count.
 */
package com.obmemex.foodzie.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.constants.AppConstant;
import com.obmemex.foodzie.fragment.FragmentTab1;
import com.obmemex.foodzie.fragment.FragmentTab2;
import com.obmemex.foodzie.fragment.FragmentTab3;

/**
 * Pages of the main screen: All, Most Recent and Most View. Each tab gets the stored user_id in its
 * arguments.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    Context context;
    int numOfTabs;

    public PagerAdapter(Context context, FragmentManager fm, int numOfTabs) {
        super(fm);
        this.context = context;
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Positions 0, 1 and 2 map to FragmentTab1, FragmentTab2 and FragmentTab3. The count has
        // to stay within these three, because any other position yields no fragment.
        switch (position) {
            case 0:
                fragment = new FragmentTab1();
                break;
            case 1:
                fragment = new FragmentTab2();
                break;
            case 2:
                fragment = new FragmentTab3();
                break;
            default:
                return null;
        }
        Bundle bundle = new Bundle();
        // Read each time a page is built, so a page recreated later gets the id stored at that
        // time, or the empty string when none is stored.
        bundle.putString(AppConstant.user_id, MyUtils.getString(context, AppConstant.user_id, ""));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
