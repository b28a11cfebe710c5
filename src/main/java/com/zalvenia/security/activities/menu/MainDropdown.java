/*
 * A dropdown panel, built by inflating a menu layout into itself, that shows a link opening a
 * website in the browser, an expandable about section with version texts, and the current licence
 * status. The aboutPanel field is the shared state: toggleAboutPanel flips it with its icon, and
 * hide always collapses it so the next show starts closed. Each call to show refreshes the version
 * texts and then the licence line through updateLicenceView, so these reflect the stored values at
 * the moment the menu opens.
 */
package com.zalvenia.security.activities.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvenia.security.R;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;
import com.zalvenia.security.helpers.ZLicence;

public class MainDropdown extends RelativeLayout {
    /**
     * Collapsed by hide and flipped by toggleAboutPanel; the icon with id main_dd_about is
     * switched along with it so both stay in step.
     */
    private LinearLayout aboutPanel;
    private TextView programVersionTV;

    /**
     * Every constructor ends in setupViewXML, so the view is complete whether it is created in
     * code or inflated from XML.
     */
    public MainDropdown(Context context) {
        super(context);
        setupViewXML();
    }

    public MainDropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViewXML();
    }

    /**
     * The annotation only tells lint that this super constructor needs a newer API level; it does
     * not guard the call at runtime.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MainDropdown(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViewXML();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainDropdown(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViewXML();
    }

    private void setupViewXML() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_dropdown, this, true);
        // The layout was attached to this view with attachToRoot true, so its children can be
        // found here right after inflation.
        aboutPanel = (LinearLayout) findViewById(R.id.about_panel);
        programVersionTV = (TextView) findViewById(R.id.dd_program_version);

        TextView zurl = (TextView) findViewById(R.id.zalvenia_url);
        // If the layout has no link view, no click handler is installed and no link text is set.
        if (zurl != null) {
            zurl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The site is recomputed from MOD.LANGUAGE on every click, so a language
                    // change between clicks is picked up.
                    String site = "vendor-global.example";
                    if (MOD.LANGUAGE.equals("uk")) site = "vendor-local.example";
                    if (MOD.LANGUAGE.equals("ru") || MOD.LANGUAGE.equals("be") || MOD.LANGUAGE.equals("kk")) {
                        site = "vendor-local.example/ru";

                    }
                    if ("com.vendorsoft.mobile.app2".indexOf("vendor") > -1) {
                        site = "vendor-global.example";
                    }
                    // The host is prefixed with http and handed to the system as an ACTION_VIEW
                    // intent, which a browser handles.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + site)));
                }
            });
            // The displayed text is computed once at setup, separately from the click handler, so
            // it does not follow later language changes.
            String site = "vendor-global.example";
            if (MOD.LANGUAGE.equals("uk")) site = "vendor-local.example";
            if (MOD.LANGUAGE.equals("ru") || MOD.LANGUAGE.equals("be") || MOD.LANGUAGE.equals("kk")) {
                site = "vendor-local.example";
            }
            if ("com.vendorsoft.mobile.app2".indexOf("vendor") > -1) {
                site = "vendor-global.example";
            }
            // getColor returns ARGB, and removing the first two hex digits drops the alpha byte,
            // e.g. 0xFF33AA00 gives "ff33aa00" and then "33aa00"; this needs a colour whose alpha
            // is at least 0x10 so the string has eight digits.
            String color = Integer.toHexString(ContextCompat.getColor(getContext(), R.color.highlight)).substring(2);
            // The label is followed by the site name, underlined and in the highlight colour,
            // rendered as HTML.
            zurl.setText(Html.fromHtml(String.format("%s <font color='#%s'><u>%s</u></font>", getContext().getString(R.string.about_zalvenia_link), color, site)));
        }
    }

    /**
     * Only GONE counts as collapsed; any other visibility, including INVISIBLE, is treated as open
     * and gets collapsed.
     */
    public void toggleAboutPanel() {
        if (aboutPanel.getVisibility() == View.GONE) {
            aboutPanel.setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.main_dd_about)).setImageResource(R.drawable.main_dd_about_on);
        } else {
            aboutPanel.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.main_dd_about)).setImageResource(R.drawable.main_dd_about);
        }
    }

    /**
     * Version strings are formatted into resource templates on every show, so a database update
     * since the last opening is shown.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.dd_program_version)).setText(String.format(getResources().getString(R.string.about_program_version), SP.getCurrentDatabaseVersion()));
        ((TextView) findViewById(R.id.dd_app_version)).setText(String.format(getResources().getString(R.string.about_app_version), "1.0.1.16"));

        updateLicenceView();
    }

    public void hide() {
        setVisibility(View.GONE);
        aboutPanel.setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.main_dd_about)).setImageResource(R.drawable.main_dd_about);
    }

    /**
     * INVISIBLE counts as not visible here, only VISIBLE returns true.
     */
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Active is checked before expired, so a licence reporting both is shown as active; expired
     * and the fallback test state share yellow but differ in text.
     */
    public void updateLicenceView() {
        TextView statusTV = (TextView) findViewById(R.id.licence_status);
        FrameLayout pimp = (FrameLayout) findViewById(R.id.line_pimp);

        ZLicence licence = SP.getLicence(getContext());

        // Both views are made visible on every call, whatever state an earlier call or the layout
        // left them in.
        pimp.setVisibility(View.VISIBLE);
        statusTV.setVisibility(View.VISIBLE);

        if (licence.isActive()) {
            statusTV.setText(R.string.active_licence);
            pimp.setBackgroundResource(R.color.highlight);
            statusTV.setTextColor(getResources().getColor(R.color.highlight));
        } else if (licence.isExpired()) {
            statusTV.setText(R.string.expired_licence);
            pimp.setBackgroundResource(R.color.yellow);
            statusTV.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            statusTV.setText(R.string.test_licence);
            pimp.setBackgroundResource(R.color.yellow);
            statusTV.setTextColor(getResources().getColor(R.color.yellow));
        }
    }
}
