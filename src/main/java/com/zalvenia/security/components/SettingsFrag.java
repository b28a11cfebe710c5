/*
 * Builds the settings screen from one layout and binds each control to its SP setting. Every
 * listener writes its change straight to SP. The notification switches then have MOD rebuild the
 * app's notification, and the language spinner restarts MainActivity when the chosen language
 * differs from the stored one.
 */
package com.zalvenia.security.components;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.zalvenia.security.R;
import com.zalvenia.security.activities.MainActivity;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;

import java.util.Arrays;

/**
 * The app's settings: the screen shown at start, the language, notifications, the ongoing
 * status-bar notification and automatic database updates. Each change is stored at once.
 */
public class SettingsFrag extends BaseFragment {

    /** The languages the app offers, in the order of R.array.languages. */
    private static final String[] LANGUAGES = {"en", "uk", "ru", "be", "kk"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_frag, container, false);

        Spinner initialScreen = (Spinner) view.findViewById(R.id.initial_screen);
        // The stored value is used directly as the spinner position.
        initialScreen.setSelection(SP.getInitialScreen());
        initialScreen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                SP.setInitialScreen(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner language = (Spinner) view.findViewById(R.id.language);
        // indexOf gives -1 for a stored language not in the list, and max clamps that to 0,
        // English. A stored "UK" lowercases to "uk" and selects position 1.
        language.setSelection(Math.max(0, Arrays.asList(LANGUAGES).indexOf(SP.getLanguage().toLowerCase())));
        language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The comparison stops a selection of the current language, including the callback
                // the setSelection above can cause, from restarting the activity.
                if (!LANGUAGES[position].equals(SP.getLanguage().toLowerCase())) {
                    changeLanguage(LANGUAGES[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        CheckBox notifications = (CheckBox) view.findViewById(R.id.notifications);
        notifications.setChecked(SP.isNotificationsEnabled());
        notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                SP.setNotificationsEnabled(checked);
                // Rebuilds the app notification right away so it matches the new setting.
                MOD.setupZalveniaNotification(getContext());
            }
        });

        CheckBox statusBar = (CheckBox) view.findViewById(R.id.statusbar_notification);
        statusBar.setChecked(SP.showStatusBarOngoingNotification());
        statusBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                SP.setShowStatusBarOngoingNotification(checked);
                MOD.setupZalveniaNotification(getContext());
            }
        });

        CheckBox autoUpdates = (CheckBox) view.findViewById(R.id.auto_updates);
        autoUpdates.setChecked(SP.isAutoUpdatesEnabled());
        autoUpdates.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Only stored here; nothing is run when it changes.
                SP.setAutoUpdatesEnabled(checked);
            }
        });

        return view;
    }

    /** Stores and applies the language, then restarts the main screen so it shows in it. */
    private void changeLanguage(String lang) {
        // The language is stored before the restart. The new MainActivity runs
        // BaseActivity.onCreate, which applies the language again.
        SP.setLanguage(lang);
        MOD.setupLanguage(getActivity());
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("langchanged", true);
        startActivity(intent);
        // The current instance is finished so the screen in the old language does not stay on the
        // back stack.
        getActivity().finish();
    }

    @Override
    public int getTitle() {
        return R.string.settings;
    }

    @Override
    protected String getFragmentName() {
        return "screen settings";
    }
}
