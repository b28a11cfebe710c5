package com.zalvenia.security.components;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zalvenia.security.R;

/** A screen of MainActivity. Paid modules say so with isPaid. */
public class BaseFragment extends Fragment {

    public boolean isPaid() {
        return false;
    }

    /** A view of this screen's layout, or null before the layout exists. */
    public View findViewById(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    protected String getFragmentName() {
        return "screen";
    }

    public int getTitle() {
        return R.string.app_name;
    }
}
