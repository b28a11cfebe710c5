/*
 * Inflates the home layout and gives BaseFragment the screen name "screen main"; the fragment sets
 * no listeners or state of its own.
 */
package com.zalvenia.security.components.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvenia.security.R;
import com.zalvenia.security.components.BaseFragment;

/** The home screen, shown at start and when leaving a module. */
public class MainFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_frag, container, false);
    }

    @Override
    protected String getFragmentName() {
        return "screen main";
    }
}
