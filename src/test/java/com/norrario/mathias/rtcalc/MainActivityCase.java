/*
 * Base for the MainActivity tests under Robolectric. open builds the activity through its full
 * start, and the helpers find views by id and act on them. click and select run the main looper
 * afterwards so posted work is done before asserting, while type relies on the text watchers that
 * setText runs.
 */
package com.norrario.mathias.rtcalc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens MainActivity as the app starts it and works its views as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainActivityCase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Commits to the default shared preferences, so the value is stored before a following open
     * reads it.
     */
    protected static void setPreference(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every id used must be a TextView or subclass, such as EditText, CheckBox or Button, or the
     * cast fails.
     */
    protected TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    protected String text(int id) {
        return view(id).getText().toString();
    }

    protected void type(int id, String text) {
        view(id).setText(text);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }
}
