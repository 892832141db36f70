/*
 * Creates the two detail tab fragments on demand. Each gets the item id given at construction plus
 * the stored user id, so both tabs load data for the same item and user.
 */
package com.obmemex.foodzie.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obmemex.foodzie.Utils.MyUtils;
import com.obmemex.foodzie.constants.AppConstant;
import com.obmemex.foodzie.fragment.FragmentTab4;
import com.obmemex.foodzie.fragment.FragmentTab5;

/**
 * Pages of the item detail screen: Ingredients and Preparation, both for the same item.
 */
public class PagerAdapterDetails extends FragmentStatePagerAdapter {

    Context context;
    int numOfTabs;
    String itemId;

    /**
     * The FragmentManager comes first here, unlike in PagerAdapter, so the constructor argument
     * order differs between the two adapters.
     */
    public PagerAdapterDetails(FragmentManager fm, Context context, int numOfTabs, String itemId) {
        super(fm);
        this.context = context;
        this.numOfTabs = numOfTabs;
        this.itemId = itemId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Position 0 is FragmentTab4 and position 1 is FragmentTab5. With numOfTabs above 2, the
        // extra positions reach the default and yield no fragment.
        switch (position) {
            case 0:
                fragment = new FragmentTab4();
                break;
            case 1:
                fragment = new FragmentTab5();
                break;
            default:
                return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(AppConstant.ITEM_ID, itemId);
        bundle.putString(AppConstant.user_id, MyUtils.getString(context, AppConstant.user_id, ""));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
