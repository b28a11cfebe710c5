package com.zalvenia.security.components.antitheft;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SingleATCategory extends LinearLayout {
    // SKELETON: compiles only; its job's issue writes the behaviour.

    public SingleATCategory(Context context, int title, int icon, String tag) {
        super(context);
        setTag(tag);
    }

    public void setCategoryEnabled(boolean enabled) {
    }

    public boolean isCategoryEnabled() {
        return false;
    }

    public void setDimmed(boolean dimmed) {
    }

    public void setCBClickListener(View.OnClickListener listener) {
    }

    public void setHelpClickListener(View.OnClickListener listener) {
    }
}
