/*
 * Fragment for the pager's welcome page, showing only a static layout.
 */
package com.taltetro.cloud.pos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltetro.cloud.rpos.R;

/**
 * 欢迎Fragment
 */
public final class WelcomeFragment extends Fragment {

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the view to its container itself.
        return inflater.inflate(R.layout.activity_main_fragment_welcome, container, false);
    }
}
