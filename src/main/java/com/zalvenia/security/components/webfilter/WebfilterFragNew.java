package com.zalvenia.security.components.webfilter;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.zalvenia.security.R;
import com.zalvenia.security.components.BaseFragment;
import com.zalvenia.security.components.webfilter.services.ZasNewWebFilter;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;

/** The web filter screen: its on/off toggle. The filtering is ZasNewWebFilter's. */
public class WebfilterFragNew extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webfilter_frag, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stores the filter off when the service has been disabled meanwhile.
        ZasNewWebFilter.isAccessibilityEnabled(getContext());
        final ToggleButton toggle = (ToggleButton) findViewById(R.id.webfilter_toggle);
        toggle.setChecked(SP.getWebFilterEnabled());
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter works only through the accessibility service: the user is sent to
                // enable it, and the toggle stays off until then.
                if (toggle.isChecked() && !ZasNewWebFilter.isAccessibilityEnabled(getContext())) {
                    toggle.setChecked(false);
                    MOD.showToastForce(getContext(), R.string.wf_enable_service);
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    return;
                }
                SP.setWebFilterEnabled(toggle.isChecked());
                // The notification's web filter icon shows the state.
                MOD.setupZalveniaNotification(getContext());
            }
        });
    }

    @Override
    protected String getFragmentName() {
        return "screen webfilter";
    }
}
