/*
 * Hosts the app's settings: onCreate puts a SettingsFragment in place of the activity's content
 * view, and the fragment builds its list from the preference XML, stored in the default shared
 * preferences.
 */
package com.norrario.mathias.rtcalc;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import com.norrario.mathias.lqcalc.R;

/**
 * Settings screen: the preferences of R.xml.preferences, which MainActivity reads back in onResume
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content is what lets SettingsTest find the fragment under that
        // id.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
