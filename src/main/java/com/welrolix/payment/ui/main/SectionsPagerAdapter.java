/*
 * Pager adapter with no pages. getCount gives 0, so a pager never asks getItem, which returns
 * null. The constructor does not keep the context; only the FragmentManager reaches the
 * superclass.
 */
package com.welrolix.payment.ui.main;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
