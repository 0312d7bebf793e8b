/*
 * Pager adapter with two fixed pages: WelcomeFragment at position 0 and LoginFragment at position
 * 1.
 */
package com.taltetro.cloud.pos;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class MainPagerAdapter extends FragmentPagerAdapter {
	
    private ArrayList fragments = new ArrayList();
    private MainActivity activity = null;

    /**
     * Both fragments are created once here. The login fragment gets the MainActivity before the
     * pager can show it.
     */
    public MainPagerAdapter(FragmentManager fm, MainActivity activity) {
        super(fm);
        this.activity = activity;
        fragments.add(new WelcomeFragment());
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setMainActivity(this.activity);
        fragments.add(loginFragment);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final Fragment getItem(int position) {
        // Positions outside 0–1 throw IndexOutOfBoundsException.
        return (Fragment) this.fragments.get(position);
    }
}
