package com.zalvenia.security.components.antitheft;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenia.security.R;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;

/**
 * One anti-theft category row: icon, title, help button and check box. The row, the help button
 * and the check box are tagged with the category key (AT_GPS, AT_LOCK, ...), which the click
 * listeners read back. The box starts from the stored category state.
 */
public class SingleATCategory extends LinearLayout
{
    private CheckBox cb;
    private Button help;

    public SingleATCategory(Context context, int title, int icon, String tag)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.single_at_category, this);

        ((ImageView) findViewById(R.id.at_cat_icon)).setImageResource(icon);
        ((TextView) findViewById(R.id.at_cat_title)).setText(title);
        cb = (CheckBox) findViewById(R.id.at_cat_cb);
        help = (Button) findViewById(R.id.at_cat_help);

        setTag(tag);
        cb.setTag(tag);
        help.setTag(tag);
        cb.setChecked(SP.getATCategory(tag));
    }

    /**
     * Checks or unchecks the box and stores the category state.
     */
    public void setCategoryEnabled(boolean enabled)
    {
        cb.setChecked(enabled);
        SP.setATCategory((String) getTag(), enabled);
    }

    public boolean isCategoryEnabled()
    {
        return cb.isChecked();
    }

    /**
     * A dimmed row is shown at half alpha and its box cannot be changed.
     */
    public void setDimmed(boolean dimmed)
    {
        MOD.setViewAlpha(this, dimmed ? 0.5f : 1.0f);
        cb.setEnabled(!dimmed);
    }

    public void setCBClickListener(View.OnClickListener listener)
    {
        cb.setOnClickListener(listener);
    }

    public void setHelpClickListener(View.OnClickListener listener)
    {
        help.setOnClickListener(listener);
    }
}
